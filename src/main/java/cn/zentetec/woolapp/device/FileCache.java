/*
 * Stores single strings as Java-serialized files in a Data_WA directory under external storage.
 * writeString and readString both resolve the file through getDataFile, which creates the
 * directory and an empty file when missing. A read of an absent file therefore sees zero bytes and
 * returns null. Reading accepts only java.lang.String, so any other class in the file makes the
 * read fail and return null. Errors are logged and reported as false or null.
 */
package cn.zentetec.woolapp.device;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public  class FileCache {

    /**
     * Returns null when creating the file throws; writeString then returns false and readString
     * null.
     */
    public  static  File getDataFile(String fileName){
        File result=null;
        try {
            ensureDataDir();
            File file = new File(getStorageRoot()+ File.separator+"Data_WA"+File.separator+fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            result=file;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return result;
    }
    /**
     * Creates the full directory path when missing and leaves an existing directory untouched.
     */
    public  static void ensureDataDir(){
        try {
            File file = new File(getStorageRoot()+ File.separator+"Data_WA"+File.separator);
            if(!file.isDirectory()){
                file.mkdirs();
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Opening the stream truncates the file before writing. A null string serializes to null, the
     * write throws, and false is returned with the file left empty.
     */
    public static boolean writeString(String fileName,String data){
            boolean result=false;
            try{
                File file=getDataFile(fileName);
                try (OutputStream out=new FileOutputStream(file)) {
                    byte[] json=serialize(data);
                    out.write(json);
                }
                result=true;
            }catch( Exception e){
                LogUtil.logError(e.getMessage());
            }
            return  result;
        }
    /**
     * Returns null for null input or when serialization throws, for example on an object that is
     * not Serializable.
     */
    public static byte[] serialize(Object obj) {
        if (obj == null) return null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            return bo.toByteArray();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }


    /**
     * Resolves to the primary shared external storage path, outside the app's private directory.
     */
    public static  String getStorageRoot(){
        File file= Environment.getExternalStorageDirectory();
        String root=file.getAbsolutePath();
        return  root;
    }
    public static String readString(String fileName){
        String result=null;
        try {
            File file=getDataFile(fileName);
            byte[] data;
            try (FileInputStream in=new FileInputStream(file)) {
                // The buffer is sized by available() and filled by a single read call.
                data=new byte[in.available()];
                in.read(data);
            }
            // An empty file, including one just created by getDataFile, means nothing is stored.
            if(data.length==0){
                return result;
            }
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            // Every class but String and all proxy classes are rejected before any object is
            // built, so the stream can only yield a string.
            ObjectInputStream oi = new ObjectInputStream(bi) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in data file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in data file");
                }
            };
            Object obj = oi.readObject();
            // Other classes are already rejected during resolution; this check only guards the
            // cast.
            if(obj!=null && obj instanceof String ){
                result=(String) obj;
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return result;
    }

}
