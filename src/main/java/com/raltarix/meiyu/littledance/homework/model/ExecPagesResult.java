/*
 * A page of submitted exercises with the last page number; Gson fills execList from a key named
 * either execList or list.
 */
package com.raltarix.meiyu.littledance.homework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of submitted exercises.
 */
public class ExecPagesResult {
    private int last_page;
    @SerializedName(value = "execList", alternate = {"list"})
    private List<ExerciseDetail> execList;

    public int getLast_page() {
        return last_page;
    }

    public List<ExerciseDetail> getExecList() {
        return execList;
    }
}
