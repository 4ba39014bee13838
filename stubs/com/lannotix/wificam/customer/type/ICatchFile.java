// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// one file on the camera, as its file list reports it.
package com.lannotix.wificam.customer.type;

public class ICatchFile {
    private final int fileHandle;
    private final ICatchFileType fileType;
    private final String filePath;
    private final String fileName;
    private final long fileSize;
    private String fileDate = "";
    private double frameRate;
    private long fileWidth;
    private long fileHeight;
    private int fileDuration;
    private int fileProtection;

    public ICatchFile(int fileHandle, ICatchFileType fileType, String filePath, String fileName, long fileSize) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * Parses one entry of the camera's file list:
     * handle|type(I/V)|path|name|size|date|width|height|fps|duration|protection.
     */
    public static ICatchFile parse(String entry) {
        String[] f = entry.split("\\|", -1);
        ICatchFile file = new ICatchFile(Integer.parseInt(f[0]),
                "V".equals(f[1]) ? ICatchFileType.ICH_TYPE_VIDEO : ICatchFileType.ICH_TYPE_IMAGE,
                f[2], f[3], Long.parseLong(f[4]));
        if (f.length >= 11) {
            file.fileDate = f[5];
            file.fileWidth = Long.parseLong(f[6]);
            file.fileHeight = Long.parseLong(f[7]);
            file.frameRate = Double.parseDouble(f[8]);
            file.fileDuration = Integer.parseInt(f[9]);
            file.fileProtection = Integer.parseInt(f[10]);
        }
        return file;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public ICatchFileType getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileDate() {
        return fileDate;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public long getFileWidth() {
        return fileWidth;
    }

    public long getFileHeight() {
        return fileHeight;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    public int getFileProtection() {
        return fileProtection;
    }

    public void setFileProtection(int fileProtection) {
        this.fileProtection = fileProtection;
    }

    @Override
    public String toString() {
        return "ICatchFile{" + fileHandle + ", " + fileType + ", " + filePath + ", size=" + fileSize + '}';
    }
}
