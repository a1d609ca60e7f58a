// Stand-in for Play services' OnCompleteListener (its runtime isn't here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
