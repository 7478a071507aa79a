/*
 * Converts objects to and from bytes with standard Java serialization, so fromBytes(toBytes(x))
 * yields a new copy of the serializable state of x. Failures are printed: fromBytes then returns
 * null and toBytes an empty array. Passing that empty array back to fromBytes fails to read a
 * stream header, so it also gives null.
 */
package com.b1010.babymoments.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeHelper {

    public static Object fromBytes(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] toBytes(Serializable value) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // flush pushes buffered block data into the byte array before the array is read.
            oos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
