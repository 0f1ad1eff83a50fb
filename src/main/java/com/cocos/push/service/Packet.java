/*
 * Holds one push message and turns it into its wire form: a 24-byte header of six big-endian ints
 * followed by the data bytes. The header fields are version, data length, message id, seq,
 * checksum and flag, in that order, and message id 1002 is written with length 0 and no payload.
 * Being Serializable lets a Packet travel as an intent extra.
 */
package com.cocos.push.service;

import java.io.Serializable;
import java.util.Random;

public final class Packet implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * Shared source for the default seq set by the two-argument constructor.
     */
    private static Random random = new Random();
    private int PackVersion  = 1;

    // check field
    private int mMsgId;
    /**
     * Set only by the constructor or setDataLength; setData leaves it unchanged, and toPacket
     * sizes the array and copies the payload by this value.
     */
    private int mDataLength;
    private int mSeq;
    private int mChecksum = 0;
    private int mFlag = 0;


    private static final int HeadLength=24;
    private String mData = null;

    public Packet(){}

    public Packet(int messageId, String data) {

        //get data
        mMsgId=messageId;
        mData=data;

        //get data length; message 1002 carries no data
        if(mMsgId!=1002){
            // Counts bytes in the default charset, not characters, so a non-ASCII character can
            // add more than 1.
            mDataLength=mData.getBytes().length;
        }
        // A random seq is assigned here; CCPushService overwrites it with its own counter for
        // client messages.
        mSeq = Math.abs(random.nextInt());

    }

    /**
     * Writes big-endian: j=0 shifts by 24, so 0x01020304 becomes {1,2,3,4} and 1 becomes
     * {0,0,0,1}.
     */
    private static byte[] intToBytes(int i) {
        byte[] abyte = new byte[4];
        for (int j = 0; j < 4; j++) {
            abyte[j] = (byte) (i >> (4 - j - 1) * 8);
        }
        return abyte;
    }

    // 0~3 为版本头
    // 4~7 为数据长度
    // 8~11 为消息类型
    // 12~15 seq
    // 16~19 校验
    // 20~23 标志
    // 后续为数据

    protected final void setMsgId(int messageId) {
        mMsgId=messageId;
    }

    protected final void setData(String data) {
        this.mData=data;
    }

    /**
     * For message 1001 with 5 data bytes this returns 29 bytes: the header at offsets 0 to 23 and
     * the data at 24 to 28.
     */
    public final byte[] toPacket() {
        byte[] data = new byte[HeadLength+mDataLength];
        byte[] tempVersionData=Packet.intToBytes(PackVersion);
        System.arraycopy(tempVersionData, 0, data, 0, tempVersionData.length);

        byte [] tempDataLengthData=null;
        if(mMsgId==1002){
            tempDataLengthData= Packet.intToBytes(0);
        }else{
            tempDataLengthData= Packet.intToBytes(mData.getBytes().length);
        }
        System.arraycopy(tempDataLengthData, 0, data, 4, tempDataLengthData.length);

        byte [] tempMsgTypeData= Packet.intToBytes(mMsgId);
        System.arraycopy(tempMsgTypeData, 0, data, 8, tempMsgTypeData.length);

        byte [] tempSeqData= Packet.intToBytes(mSeq);
        System.arraycopy(tempSeqData, 0, data, 12, tempSeqData.length);

        byte [] tempChksumData= Packet.intToBytes(mChecksum);
        System.arraycopy(tempChksumData, 0, data, 16, tempChksumData.length);

        byte [] tempFlagData= Packet.intToBytes(mFlag);
        System.arraycopy(tempFlagData, 0, data, 20, tempFlagData.length);

        if(mMsgId!=1002){
            byte[] tempDataBytes= mData.getBytes();
            // Copies mDataLength bytes, so the array built above must have room for exactly that
            // many after the header.
            System.arraycopy(tempDataBytes, 0, data, HeadLength, mDataLength);
        }
        return data;
    }

    public final int getMsgId(){
        return mMsgId;
    }

    protected final void setDataLength(int dataLength) {
        mDataLength=dataLength;
    }

    public final int getDataLength(){
        return mDataLength;
    }

    public final void setSeq(int seq) {
        mSeq = seq;
    }

    public final int getSeq() {
        return mSeq;
    }

    protected final void setChecksum(int checksum) {
        mChecksum =checksum;
    }

    protected final void setFlag(int flag) {
        mFlag =flag;
    }

    protected final void setPackVersion(int version) {
        PackVersion = version;
    }

    public final String getData() {
        // Returns "" rather than null when no data was set.
        return mData != null ? mData : "";
    }

}
