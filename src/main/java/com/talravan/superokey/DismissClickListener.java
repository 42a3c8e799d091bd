/*
 * Click listener for the OK button of the indicator dialog built in ParseResponseRunnable. Its
 * onClick body is empty, so pressing the button only lets the AlertDialog close itself.
 */
package com.talravan.superokey;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(ParseResponseRunnable parent) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) { }
}
