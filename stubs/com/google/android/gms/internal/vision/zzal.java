package com.google.android.gms.internal.vision;

/**
 * Stand-in for the text recognizer's options of the Mobile Vision library, which no registry here
 * serves. The callers pass it as built, with no option set.
 */
public class zzal {
}
