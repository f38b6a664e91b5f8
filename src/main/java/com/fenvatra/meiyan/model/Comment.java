/*
 * Carries a list of pending-review items: an integer result code, a message and a list of
 * CommentEntity records. The outer holder only has the default constructor and no logic.
 * CommentEntity also implements Parcelable, so a single item can cross a Parcel and be rebuilt.
 * Its seven string fields travel in one fixed order that the Parcel constructor and writeToParcel
 * share.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*待评价商品model*/
public class Comment {

    private int res_code;
    private String res_msg;
    /**
     * Null until setCommentList runs. The getter returns this same list rather than a copy, so
     * changes made through it show wherever the holder is used.
     */
    private List<CommentEntity> commentList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentEntity> commentList) {
        this.commentList = commentList;
    }

    public static class CommentEntity implements Parcelable {

        /**
         * Platform hook that rebuilds an entity from a Parcel; newArray only allocates an array of
         * nulls of the requested size.
         */
        public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
            @Override
            public CommentEntity createFromParcel(Parcel in) {
                return new CommentEntity(in);
            }

            @Override
            public CommentEntity[] newArray(int size) {
                return new CommentEntity[size];
            }
        };

        private String goodsId;
        private String orderId;
        private String goodsName;
        private String mainPhotoUrl;
        private String grade;
        private String content;
        private String commentTime;

        /**
         * This is the only declared constructor, and it is protected, so code outside this package
         * or a subclass gets entities through CREATOR. Reads must follow writeToParcel's order
         * exactly; reading grade before mainPhotoUrl would swap those two values.
         */
        protected CommentEntity(Parcel in) {
            goodsId = in.readString();
            orderId = in.readString();
            goodsName = in.readString();
            mainPhotoUrl = in.readString();
            grade = in.readString();
            content = in.readString();
            commentTime = in.readString();
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getMainPhotoUrl() {
            return mainPhotoUrl;
        }

        public void setMainPhotoUrl(String mainPhotoUrl) {
            this.mainPhotoUrl = mainPhotoUrl;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }

        @Override
        public int describeContents() {
            // Zero means no file descriptors are among the written values.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the seven strings in the order the Parcel constructor reads them. writeString
            // accepts null, and readString returns it as null.
            dest.writeString(goodsId);
            dest.writeString(orderId);
            dest.writeString(goodsName);
            dest.writeString(mainPhotoUrl);
            dest.writeString(grade);
            dest.writeString(content);
            dest.writeString(commentTime);
        }
    }
}
