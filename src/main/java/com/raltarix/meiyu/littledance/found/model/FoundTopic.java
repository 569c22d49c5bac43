package com.raltarix.meiyu.littledance.found.model;

/**
 * An article topic of the topic list; no caller reads its fields yet.
 */
public class FoundTopic {
}
