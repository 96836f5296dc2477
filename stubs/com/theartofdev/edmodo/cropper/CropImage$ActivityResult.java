package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Replacement for the Android Image Cropper library's crop result, which no registry here serves
 * (the callers name it by its binary name): c is the Uri of the cropped image file.
 */
public class CropImage$ActivityResult implements Parcelable {

    public final Uri c;

    public CropImage$ActivityResult(Uri uri) {
        c = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(c, flags);
    }

    public static final Creator<CropImage$ActivityResult> CREATOR = new Creator<CropImage$ActivityResult>() {
        @Override
        public CropImage$ActivityResult createFromParcel(Parcel in) {
            return new CropImage$ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public CropImage$ActivityResult[] newArray(int size) {
            return new CropImage$ActivityResult[size];
        }
    };
}
