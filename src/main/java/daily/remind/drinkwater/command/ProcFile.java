/*
 * A File that reads the whole text at its path once, in the constructor, and keeps it in content.
 * Parcelling carries the absolute path and cached text, so unparcelling restores both without
 * reading the disk.
 */
package daily.remind.drinkwater.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {

        @Override
        public ProcFile createFromParcel(Parcel source) {

            return new ProcFile(source);
        }

        @Override
        public ProcFile[] newArray(int size) {

            return new ProcFile[size];
        }
    };

    protected static String readFile(String fileName) throws IOException {

        // Joins lines with a newline and drops the final terminator: the text a, newline, b,
        // newline yields a, newline, b; an empty file yields an empty string.
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new FileReader(fileName));
        String line = r.readLine();
        if (line != null) {
            sb.append(line);
        }
        while ((line = r.readLine()) != null) {
            sb.append('\n');
            sb.append(line);
        }
        r.close();
        return sb.toString();
    }

    public final String content;

    protected ProcFile(Parcel source) {

        super(source.readString());
        content = source.readString();
    }

    protected ProcFile(String path) throws IOException {

        super(path);
        content = readFile(path);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public long length() {

        // Counts characters of the cached text, not bytes on disk.
        return content.length();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Order must match the Parcel constructor: path first, then content.
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }
}
