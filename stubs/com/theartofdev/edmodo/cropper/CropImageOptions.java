package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Replacement for the Android Image Cropper library's options, which no registry here serves:
 * whether the crop rectangle shows its guidelines.
 */
public class CropImageOptions implements Parcelable {

    public CropImageView.Guidelines guidelines;

    public CropImageOptions() {
    }

    // Guidelines is the only option, and every value of it (none included) is valid.
    public void validate() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guidelines == null ? null : guidelines.name());
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            CropImageOptions options = new CropImageOptions();
            String name = in.readString();
            options.guidelines = name == null ? null : CropImageView.Guidelines.valueOf(name);
            return options;
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
