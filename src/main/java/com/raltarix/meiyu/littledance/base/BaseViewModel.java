/*
 * An empty ViewModel base for the app's screens; it adds no state or behaviour.
 */
package com.raltarix.meiyu.littledance.base;

import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
}
