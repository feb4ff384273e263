/*
 * Copies bundled assets into MainActivity.workingdir, keeping each asset's relative path, and
 * unpacks any copied .zip archive there. DoCopy picks the route set at construction. One route
 * sends a single asset through CopyAndDecompressFile. The other sends an asset directory through
 * CopyAssets, which filters the listing and passes each remaining entry to CopyAndDecompressFile.
 * copyFile does the byte copy for both routes.
 */
package com.ralnomex.sknights;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import com.ralnomex.sknights.common.Decompress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    private ContextWrapper ctx = null;
    private String path = "";
    private AssetManager assetManager = null;
    /**
     * When true, path names one asset file; otherwise it names an asset directory whose entries
     * are copied.
     */
    private boolean isFile = false;

    public AssetCopier (ContextWrapper context, String path, boolean isFile)
    {
        this.ctx = context;
        this.path = path;
        assetManager = ctx.getAssets();
        this.isFile = isFile;
    }

    public boolean DoCopy()
    {
        if (isFile)
            return CopyAndDecompressFile(path);
        else
            return CopyAssets(path);
    }

    /**
     * Lists only the entries directly under path; a failed listing is logged and treated as empty,
     * so the method returns true without copying anything. The first entry whose copy reports
     * false stops the loop and makes the result false.
     */
    public boolean CopyAssets(String path) {
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                //꼭 저장소에 넣어야 할필요없는애들은 여기서 다 걸러내준다.
                //폴더를 필터링
                if (files[i].equals("sounds") || files[i].equals("images") || files[i].equals("webkit") || files[i].equals("fonts")) {
                    continue;
                }
                //개발용 설정파일 필터링
                else if (files[i].equals("kioskmode") || files[i].equals("defaultProfile.pro")) {
                    continue;
                }
                //그 외 이상한애들 필터링
                else if (files[i].length() == 0 || files[i].equals(".") || files[i].equals("..") || files[i].equals("./") || files[i].equals("../")) {
                    continue;
                }
                // ip.txt is copied even when it already exists
                else if (files[i].equals("ip.txt")) {
                    String target_full_path = MainActivity.workingdir + "/ip.txt";
                    File outfile = new File(target_full_path);

                    if (outfile.isFile()) {
                    }
                }
                //res_ver.txt가 이미 존재하는 경우 override를 하지 않는다.
                else if (files[i].equals("res_ver.txt"))
                {
                    String target_full_path = MainActivity.workingdir + "/res_ver.txt";
                    File tf = new File(target_full_path);

                    // if is file, copy process will be skipped
                    if (tf.isFile() && tf.exists()) {
                        continue;
                    }
                }

                // Builds the asset-relative name; path "data" and entry "a.zip" give "data/a.zip",
                // and the same name is reused under the working directory as the target.
                String full_path = "";
                if (path.length() != 0)
                    full_path += (path + "/");
                full_path += files[i];
                if (!CopyAndDecompressFile(full_path))
                    return false;
            }

        return true;
    }

    // decompression should be done after copying
    public boolean CopyAndDecompressFile(String full_path)
    {
        try {
            // The target mirrors the asset path, so any folders named in full_path must already
            // exist under the working directory for the output stream to open.
            String target_full_path = MainActivity.workingdir + "/" + full_path;

            // Both streams are closed by try-with-resources before the archive check, so the zip
            // is complete on disk when Decompress reads it.
            try (InputStream in = assetManager.open(full_path);
                 OutputStream out = new FileOutputStream(target_full_path)) {
                copyFile(in, out);
                out.flush();
            }

            // zip files are extracted into the working directory and then deleted
            int mid = full_path.lastIndexOf(".");
            // The extension is compared in lower case, so "pack.ZIP" counts; a name with no dot
            // makes lastIndexOf return -1 and yields the whole name, e.g. "readme", which is not
            // "zip".
            String str_extension = full_path.substring(mid+1, full_path.length()).toLowerCase();
            if(str_extension.equals("zip")) {
                Decompress d = new Decompress(target_full_path, MainActivity.workingdir+"/");
                boolean successUnzip = d.unzip();
                // The copied archive is deleted whether or not extraction succeeded; only a failed
                // unzip turns into a false result.
                File f = new File(target_full_path);
                f.delete();
                if (!successUnzip)
                    return false;
            }
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

        return true;
    }

    public void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 300 KB chunks until read returns -1, writing exactly the bytes read each time;
        // closing both streams is left to the caller.
        byte[] buffer = new byte[300 * 1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
