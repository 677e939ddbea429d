/*
 * Plain data holder for a video file: id, title, path, duration and size.
 */
package com.dravavex.im.domain;

public class VideoEntity {
    //ID
    public int ID;
    //标题
    public String title;
    //文件路径
    public String filePath;
    //时长
    public int duration;
    //文件大小
    public int size;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
