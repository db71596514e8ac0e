/*
 * Callback that hands a Bundle of results to whatever implements it.
 */
package com.mivotix.flypost.Interface;

import android.os.Bundle;

public interface Fragment_Callback {
    void Responce(Bundle bundle);
}
