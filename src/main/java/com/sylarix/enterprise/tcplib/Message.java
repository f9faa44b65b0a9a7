/*
 * Holds a numeric id and an ordered list of typed values, and converts them to and from a
 * big-endian byte form. Each value is written as a one-byte type tag followed by its data. That
 * data is one byte, a four-byte int, or a four-byte length followed by raw bytes for UTF-8 strings
 * and byte arrays. The constructor, decode and encode each accept only Byte, Integer, String and
 * byte[] values.
 */
package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class Message {
    protected final static Log LOG = new Log(Message.class.getName());
    final private ArrayList<Object> mObjects = new ArrayList<>();
    private Integer mId;
    private final Charset STANDARD_CHARSET_UTF8 = Charset.forName("UTF-8");
    /**
     * Tags written before each value; encode and decode must agree on these numbers.
     */
    protected final static byte TYPE_BYTE = 0, TYPE_INTEGER = 1, TYPE_STRING = 2, TYPE_BYTEARRAY = 3;

    public Message(int id, Object... objs) {
        mId = id;
        // Rejects any other type up front, so values built here always encode.
        for (Object obj : objs)
            if (obj instanceof Byte || obj instanceof Integer || obj instanceof String || obj instanceof byte[])
                mObjects.add(obj);
            else
                throw new UnsupportedOperationException("Not implemented for type " + obj.getClass().getName());
    }

    /**
     * Parses bytes in the layout that encode produces; fewer than four bytes leave mId null.
     */
    public Message(byte[] buff) {
        decode(buff);
    }

    private void decode(byte[] buff) {
        ByteBuffer vbuff = ByteBuffer.wrap(buff);
        vbuff.order(ByteOrder.BIG_ENDIAN);

        try {
            mId = vbuff.getInt();
            mObjects.clear();
            // Reads one tagged value per pass until the buffer is used up; an unknown tag throws
            // UnsupportedOperationException, which is not caught here.
            while (vbuff.limit() > vbuff.position()) {
                byte typeid = vbuff.get();
                switch (typeid) {
                    case TYPE_BYTE:
                        mObjects.add(vbuff.get());
                        break;
                    case TYPE_INTEGER:
                        mObjects.add(vbuff.getInt());
                        break;
                    case TYPE_STRING: {
                        // The length comes from the four-byte prefix; if fewer bytes remain,
                        // BufferUnderflowException is logged, this value is dropped and earlier
                        // values are kept.
                        byte[] arr = new byte[vbuff.getInt()];
                        vbuff.get(arr);
                        mObjects.add(new String(arr, STANDARD_CHARSET_UTF8));
                    }
                    break;
                    case TYPE_BYTEARRAY: {
                        byte[] arr = new byte[vbuff.getInt()];
                        vbuff.get(arr);
                        mObjects.add(arr);
                    }
                    break;
                    default:
                        throw new UnsupportedOperationException("Not implemented for typeid " + typeid);
                }
            }
        } catch (BufferUnderflowException e) {
            LOG.e("while extracting", e);
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Object> decode() {
        return (ArrayList<Object>) mObjects.clone();
    }

    @SuppressWarnings("WeakerAccess")
    public byte[] encode() {
        // 4 bytes for the id plus a tag byte and data per value; e.g. the string "hi" and Integer
        // 7 give 4 + (5+2) + 5 = 16 bytes.
        int sz = 4;
        for (Object obj : mObjects)
            if (obj instanceof Byte)
                sz += 2;
            else if (obj instanceof Integer)
                sz += 5;
            else if (obj instanceof String)
                sz += 5 + ((String) obj).getBytes(STANDARD_CHARSET_UTF8).length;
            else if (obj instanceof byte[])
                sz += 5 + ((byte[]) obj).length;

        byte[] buff = new byte[sz];
        ByteBuffer vbuff = ByteBuffer.wrap(buff);
        vbuff.order(ByteOrder.BIG_ENDIAN);

        vbuff.putInt(mId);
        for (Object obj : mObjects)
            if (obj instanceof Byte) {
                vbuff.put(TYPE_BYTE);
                vbuff.put((Byte) obj);
            } else if (obj instanceof Integer) {
                vbuff.put(TYPE_INTEGER);
                vbuff.putInt((Integer) obj);
            } else if (obj instanceof String) {
                vbuff.put(TYPE_STRING);
                String str = (String) obj;
                vbuff.putInt(str.getBytes(STANDARD_CHARSET_UTF8).length);
                vbuff.put(str.getBytes(STANDARD_CHARSET_UTF8));
            } else if (obj instanceof byte[]) {
                vbuff.put(TYPE_BYTEARRAY);
                byte[] arr = (byte[]) obj;
                vbuff.putInt(arr.length);
                vbuff.put(arr);
            } else
                throw new UnsupportedOperationException("Not implemented for type " + obj.getClass().getName());

        // The buffer has exactly the computed size, so the whole array is the encoded message with
        // no trailing bytes.
        return vbuff.array();
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        // Byte arrays print in their default Object.toString form, not their contents.
        String str = "{id:" + mId + " ";
        for (Object obj :mObjects)
            if (obj instanceof Byte)
                str += "byte:" + obj + " ";
            else if (obj instanceof Integer)
                str += "int:" + obj + " ";
            else if (obj instanceof String)
                str += "str:" + obj + " ";
            else if (obj instanceof byte[])
                str += "bytearr:" + obj + " ";
            else
                throw new UnsupportedOperationException("Not implemented for type " + obj.getClass().getName());
        str +=  "}";
        return str;
    }
}
