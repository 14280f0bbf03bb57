/*
 * Turns a subclass's Base64 content into bytes and into a file in the app's cache directory. The
 * bytes are decoded on first use and kept. getFile writes them under a fixed cache subdirectory,
 * using getName as the file name, and reuses that file on later calls.
 */
package galnofen.android.impl.ui.resource;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileResource implements Resource {
	private byte[] bytes;
	
	@Override
	public byte[] getBytes() {
		// An empty decoded array is treated as not yet decoded and is decoded again on the next
		// call.
		if(this.bytes == null || this.bytes.length <=0)
		  this.bytes = Base64.decode(this.getBase64(), Base64.DEFAULT);
		return this.bytes;
	}
	
	/**
	 * Writes the decoded resource into the cache directory unless a non-empty copy already exists.
	 */
	private File installIfNeeded(Context context) throws IOException{
		File res_tmp = new File(context.getCacheDir(), "/.galnofen/5.3.0/tmp/res/");
		if(!res_tmp.exists()){
			res_tmp.mkdirs();
		}

		File file = new File(res_tmp, this.getName());
		
		// A missing or zero-length file is written again. If the file cannot be written, it is
		// returned as it is.
		if(!file.exists() || file.length() <= 0){
			file.createNewFile();
			if(file.canWrite()){
				OutputStream out = null;
				try{
					out = new BufferedOutputStream(new FileOutputStream(file));
					out.write(this.getBytes());
				}finally{
					if(out != null)
						out.close();
				}
			}
		}
		return file;
	}
	
	public File getFile(Context context) throws IOException{
		return this.installIfNeeded(context);
	}
	
	public abstract String getBase64();
}
