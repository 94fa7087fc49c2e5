/*
 * Parcelable news or video suggestion item. It carries text fields, two lists of image URLs, a
 * video flag and a read flag. The parcel constructor and writeToParcel must keep the same field
 * order, and each Image nested in the lists is parcelled through its own CREATOR. getPicUrl picks
 * the display image, preferring the mini images over the large ones.
 */
package com.veltetor.search.suggest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.base.model.INoProGuard;

import java.util.List;

public class AssociationNewsItemModel implements Parcelable, INoProGuard {
    public static final String IS_VIDEO = "1";

    public String newsId;
    public String title;
    public String source;
    public String dataBox;
    public String sdkDataBox;
    public String url;
    public String newstag;
    public String isvideo;
    public String videoalltime;
    public String videoalltimeForHuman;
    public String date;
    public String type;
    public int order;
    public boolean readed;
    public List<Image> miniimg;
    public List<Image> lbimg;

    /**
     * Only the exact string "1", the value of IS_VIDEO, counts as video; null or any other value
     * gives false.
     */
    public boolean isVideo(){
        return TextUtils.equals(isvideo,"1");
    }

    public AssociationNewsItemModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: seven strings, the two image
     * lists, five strings, then the int and the byte. Reordering one side without the other shifts
     * every later field.
     */
    protected AssociationNewsItemModel(Parcel in) {
        newsId = in.readString();
        title = in.readString();
        source = in.readString();
        dataBox = in.readString();
        sdkDataBox = in.readString();
        url = in.readString();
        newstag = in.readString();
        miniimg = in.createTypedArrayList(Image.CREATOR);
        lbimg = in.createTypedArrayList(Image.CREATOR);
        isvideo = in.readString();
        videoalltime =in.readString();
        videoalltimeForHuman = in.readString();
        date = in.readString();
        type = in.readString();
        order = in.readInt();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        readed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(title);
        dest.writeString(source);
        dest.writeString(dataBox);
        dest.writeString(sdkDataBox);
        dest.writeString(url);
        dest.writeString(newstag);
        // writeTypedList writes each Image through Image.writeToParcel; on the reading side,
        // createTypedArrayList rebuilds them with Image.CREATOR.
        dest.writeTypedList(miniimg);
        dest.writeTypedList(lbimg);
        dest.writeString(isvideo);
        dest.writeString(videoalltime);
        dest.writeString(videoalltimeForHuman);
        dest.writeString(date);
        dest.writeString(type);
        dest.writeInt(order);
        dest.writeByte((byte) (readed ? 1 : 0));
    }

    /**
     * Wraps a single image source URL, which is parcelled as one string.
     */
    public static class Image implements Parcelable, INoProGuard{

        public String src;

        public Image() {
        }

        protected Image(Parcel in) {
            src = in.readString();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(src);
        }
    }

    public static final Creator<AssociationNewsItemModel> CREATOR = new Creator<AssociationNewsItemModel>() {
        @Override
        public AssociationNewsItemModel createFromParcel(Parcel in) {
            return new AssociationNewsItemModel(in);
        }

        @Override
        public AssociationNewsItemModel[] newArray(int size) {
            return new AssociationNewsItemModel[size];
        }
    };

    /**
     * 图片地址 优先小图
     */
    public String getPicUrl() {
        String picUrl = "";
        // The first non-null entry in miniimg is taken even if its src is empty, and later entries
        // are not examined.
        if (!CollectionUtils.isEmpty(miniimg)) {
            for (Image img : miniimg) {
                if (img != null) {
                    picUrl = img.src;
                    break;
                }
            }
        }
        // Falls back to lbimg only when the mini-image pass left picUrl empty. For example,
        // miniimg [null, {src:""}] with lbimg [{src:"b"}] gives "b". When neither list yields a
        // usable entry, the result stays "".
        if (TextUtils.isEmpty(picUrl) && !CollectionUtils.isEmpty(lbimg)) {
            for (Image img : lbimg) {
                if (img != null) {
                    picUrl = img.src;
                    break;
                }
            }
        }
        return picUrl;
    }
}
