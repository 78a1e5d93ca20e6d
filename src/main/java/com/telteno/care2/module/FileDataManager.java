/*
 * Builds and manages a media folder tree under external storage, one subfolder per user name,
 * through the Storage library. The constructor fixes the root path once, and every user path is
 * appended to it. Listing methods read a folder and keep only .jpg, .jpeg, .png and .mp4 paths,
 * sorting by modification time when a user is named. The file getters return "" or 0 for null or
 * unreadable files instead of failing. Delete dialogs confirm through PublicDialog, remove the
 * chosen files when delete is pressed, and then notify the caller through ActionListeners.
 */
package com.telteno.care2.module;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telteno.care2.R;
import com.telteno.care2.pages.playback.helpers.RecycleViewAdapter;
import com.telteno.care2.pages.playback.helpers.RecycleViewPresenter;
import com.telteno.care2.utils.Debug;
import com.telteno.care2.utils.MyDateUtils;
import com.snatik.storage.Storage;
import com.snatik.storage.helpers.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Media folders live at <external storage>/TELTENOCare/<user>/. For a user " Ann " the path ends in
 * "TELTENOCare/Ann/", since getPathByUser trims the name.
 */
public class FileDataManager {

    private final String TAG ="FileDataManager";
    private final String CARE_PATH_ROOT = "TELTENOCare";
    private Context mContext =null;
    private Storage mStHandler =null;
    /**
     * mStorageRoot ends with a separator, so mCarePathRoot becomes the storage root, then
     * "TELTENOCare", then a trailing separator.
     */
    private String mStorageRoot ="";
    private String mCarePathRoot="";
    private String mUserDefaultPath="";

    /**
     * afterConfirm runs after the selected files have been deleted; afterCancel runs when the
     * cancel button is pressed.
     */
    public interface ActionListeners{
        void afterConfirm();
        void afterCancel();
    }

    public enum FileType {
        Video,
        Image,
        NONE,
    }

    public FileDataManager(@NonNull Context ctx){
        this.mContext = ctx;
        this.mStHandler = new Storage(ctx);
        this.mStorageRoot = String.format("%s%s",mStHandler.getExternalStorageDirectory(), File.separator);
        this.mCarePathRoot = String.format("%s%s%s",this.mStorageRoot,CARE_PATH_ROOT, File.separator);
    }

    /**
     * user must be non-null and is trimmed. The result ends with a separator, so a file name can
     * be appended directly.
     */
    public String getPathByUser(String user){
        return String.format("%s%s%s",getRootPath(), user.trim(), File.separator);
    }

    private String getDefaultUserPath(){
        return String.format("%s%s%s",getRootPath(), UserAccountManager.DEFAULT_TELTENO_CARE_USER, File.separator);
    }

    private String getRootPath(){
        return this.mCarePathRoot;
    }

    /**
     * Null lists and null or empty-path entries are skipped, and the input order is preserved. The
     * suffix test is case-sensitive, so "a.jpg" is kept while "a.JPG" is dropped.
     */
    private ArrayList<File> FilterFiles(List<File> lsTemp){
        ArrayList<File> lsFiltered = new ArrayList<>();
        if(lsTemp != null) {
            for (File item : lsTemp) {
                if ((item != null) && (! TextUtils.isEmpty(item.getPath()))) {
                    String strName = item.getPath();
                    if (strName.endsWith(".jpg") || strName.endsWith(".jpeg") || strName.endsWith(".png") || strName.endsWith(".mp4")) {
                        lsFiltered.add(item);
                    }
                }
            }
        }
        return lsFiltered;
    }

    public FileType getFileType(String strPathName){
        FileType ePicType = FileType.NONE;

        // Uses the same case-sensitive suffixes as FilterFiles. "clip.mp4" gives Video,
        // "photo.jpeg" gives Image, and "note.txt" gives NONE; strPathName must be non-null.
        if(strPathName.endsWith(".jpg") || strPathName.endsWith(".jpeg") || strPathName.endsWith(".png") ){
            ePicType = FileType.Image;
        }else if(strPathName.endsWith(".mp4")){
            ePicType = FileType.Video;
        }

        return ePicType;
    }

    public List<File> getCareRootFolderSet(){
        String strRootPath = getRootPath();
        // Returns the Storage listing as it is, with no suffix filter and no sort.
        List<File> files = this.mStHandler.getFiles(strRootPath);

        return files;
    }

    public ArrayList<File> getCareDefaultFolderSet(){
        String strUserPath = getDefaultUserPath();
        // Unlike the per-user listing, this one is not sorted, so its order is whatever Storage
        // returns.
        List<File> lsTemp = this.mStHandler.getFiles(strUserPath);
        return FilterFiles(lsTemp);
    }

    public ArrayList<File> getCareUserFolderSet(String user){
        String strUserPath = getPathByUser(user);
        List<File> lsTemp = this.mStHandler.getFiles(strUserPath);
        if(lsTemp != null) {
            try {
                // Sorts oldest first by lastModified: a file stamped 1000 ms comes before one
                // stamped 2000 ms. FilterFiles keeps that order.
                Collections.sort(lsTemp, new Comparator<File>() {
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
            }catch (NullPointerException e){
                System.out.println(e);
            }
        }
        return FilterFiles(lsTemp);
    }

    public double getFileSize(File mItem){
        double dbSize =0;
        // Null or unreadable files report 0; otherwise Storage measures the size in megabytes.
        if((mItem != null) && (mItem.canRead())){
            dbSize = this.mStHandler.getSize(mItem,SizeUnit.MB);
        }

        return dbSize;
    }

    public String getFileLastModifyTime(File mItem){
        String formatDate = "";

        if((mItem != null) && (mItem.canRead())){
            // Timestamp formatting is left to MyDateUtils; null or unreadable files give "".
            formatDate = MyDateUtils.longToDateString(mItem.lastModified());
        }
        return formatDate;
    }

    public String getFileExtName(File mItem){
        String strExtName = "";
        if((mItem != null) && mItem.canRead()) {
            // The extension is parsed from the path string, so ".../Ann/clip.mp4" yields "mp4"
            // without the dot.
            strExtName = MimeTypeMap.getFileExtensionFromUrl(mItem.toString());
        }
        return strExtName;
    }

    public String getFileName(File mItem){
        String strFileName = "";
        if((mItem != null) && (mItem.canRead())){
            strFileName = mItem.getName();
        }
        return strFileName;
    }

    /**
     * strPath is joined to each name with no separator, so it must already end with one, as
     * getPathByUser's result does. For example, ".../Ann/" with "a.mp4" and "b.mp4" renames
     * ".../Ann/a.mp4" to ".../Ann/b.mp4", and Storage.rename's result is returned.
     */
    public boolean renameFile(String strPath, String strOriginFile, String strNewFile){

        String strOrgName = String.format("%s%s",strPath,strOriginFile);
        String strNewName = String.format("%s%s",strPath,strNewFile);
        Debug.d(TAG,String.format("[%s , %s]",strOrgName,strNewName));
        return this.mStHandler.rename(strOrgName,strNewName);
    }

    private void deleteFolder(String strFolderName){
        Debug.d(TAG,String.format("Delete Folder %s",strFolderName));
        if(this.mStHandler.isDirectoryExists(strFolderName)) {
            this.mStHandler.deleteDirectory(strFolderName);
        }
    }

    public void deleteSingleFile(String FullPath){
        Debug.d(TAG,String.format("Delete %s",FullPath));
        // FullPath must be a complete path; a missing file is skipped silently.
        if(this.mStHandler.isFileExist(FullPath)){
            this.mStHandler.deleteFile(FullPath);
        }
    }

    /**
     * Removes every user's folder under TELTENOCare, not just the current one.
     */
    public void deleteCareRootFolder(){
        // No existence check is made here, unlike in deleteFolder.
        String strCareRoot = getRootPath();
        Debug.d(TAG,strCareRoot);
        this.mStHandler.deleteDirectory(strCareRoot);
    }

    public void deleteCareAccountFolder(String strCareAccount){
        if(! TextUtils.isEmpty(strCareAccount)){
            // The account name is appended as given, without the trim that getPathByUser applies
            // and with no trailing separator. An empty or null name does nothing.
            String strFolderName = String.format("%s%s",getRootPath(),strCareAccount);
            deleteFolder(strFolderName);
        }
    }

    private void createFolder(String strFolderName){
        Debug.d(TAG,String.format("Create Folder [%s]",strFolderName));
        // An existing folder is left alone, so repeated calls create it only once.
        if(!this.mStHandler.isDirectoryExists(strFolderName)) {
            this.mStHandler.createDirectory(strFolderName);
        }
    }

    public void createFolderByAccount(String strCareAccount){
        if(! TextUtils.isEmpty(strCareAccount)) {
            // Builds the same path as deleteCareAccountFolder: root plus the name as given, with
            // no trim.
            String strFolderName = String.format("%s%s",getRootPath(),strCareAccount);
            createFolder(strFolderName);
        }
    }

    public void createDefaultUserFolder(){
        // Creates the folder that getCareDefaultFolderSet reads, named after
        // DEFAULT_TELTENO_CARE_USER.
        String strCareDefaultStorage = getDefaultUserPath();
        createFolder(strCareDefaultStorage);
    }

    //********************* Dialog Section ******************************
    public void showDeleteDialog(@NonNull Context mCtx, @NonNull RecycleViewPresenter recycleViewPresenter, @NonNull final ActionListeners mListener){
        if(recycleViewPresenter != null){
            // The checked items are captured when the dialog opens, so selection changes while it
            // is showing do not change what gets deleted.
            final ArrayList<RecycleViewAdapter.Helper> Files =  recycleViewPresenter.getItemDataChecked();
            PublicDialog.showDeleteDialog(mCtx, mCtx.getResources().getString(R.string.delete_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each item's getUrl is used as the full path, and every deletion
                            // finishes before afterConfirm is called.
                            for (RecycleViewAdapter.Helper item: Files) {
                                deleteSingleFile(item.getUrl());
                            }
                            if(mListener != null){
                                mListener.afterConfirm();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mListener != null){
                                mListener.afterCancel();
                            }
                        }
                    });
        }
    }

    /**
     * fileName is a full path, passed unchanged to deleteSingleFile when delete is pressed.
     */
    public void showDeleteDialog(@NonNull Context mCtx,@NonNull final String fileName,  @NonNull final ActionListeners mListener){
        PublicDialog.showDeleteDialog(mCtx, mCtx.getResources().getString(R.string.delete_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSingleFile(fileName);
                        if(mListener != null){
                            mListener.afterConfirm();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.afterCancel();
                        }
                    }
                });

    }

    /**
     * Only logs the modification time; File.lastModified returns 0 for a missing file, which logs
     * the epoch.
     */
    public void getFileDate(String filePath) {
        File file = new File(filePath);
        Date lastModDate = new Date(file.lastModified());
        Debug.i(TAG, "File last modified @ : "+ lastModDate.toString());
    }
}
