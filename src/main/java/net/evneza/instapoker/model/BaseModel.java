package net.evneza.instapoker.model;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.evneza.instapoker.InstaPokerActivity;

/**
 * Base for the Gson-backed models. url is a file name in the app's private storage, read by
 * loadFromGson.
 */
public abstract class BaseModel {
    String url;
    protected BaseModel() {}

    public void initWithUrl(String url){
        this.url = url;
    }


    public String getStringFromFile(String filename) throws FileNotFoundException {
        // Throws FileNotFoundException when the file is absent. The caller handles that case.
        FileInputStream fin = InstaPokerActivity.instance.openFileInput(filename);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] line = new byte[1024];
        int n;
        try {
            while ((n = fin.read(line)) != -1){
                // Only the n bytes read are kept; the text is decoded once at the end, so a
                // character split across two reads stays whole.
                out.write(line, 0, n);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is returned with a newline appended; nothing
            // is thrown.
            out.write('\n');
        }
        try {
            fin.close();
        } catch (IOException e) {
        }
        return out.toString();
    }


    protected void deserialize(Gson gson, String jsonString){
        // Override this method
    }

    /**
     * A missing file leaves the model as it was.
     */
    public void loadFromGson(){
        try {
            deserialize(new Gson(), getStringFromFile(url));
        } catch (FileNotFoundException e) {
        }
    }

    protected String serialize(Gson gson){
        return "";
    }
}
