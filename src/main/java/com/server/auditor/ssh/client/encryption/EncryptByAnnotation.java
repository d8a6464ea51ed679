/*
 * Encrypts or decrypts in place every non-null field marked with CryptField on an object, turning
 * each value into a string and handing it to the RealCryptor given at construction. Both methods
 * return the same object cast to the requested class. They return null when the object is not an
 * instance of that class or when the cryptor returns null for any field.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.annotations.CryptField;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;

import java.lang.reflect.Field;

public class EncryptByAnnotation extends BaseEncryption {

    private RealCryptor mCryptor;

    public EncryptByAnnotation(RealCryptor cryptor) {
        mCryptor = cryptor;
    }

    /**
     * Uses getFields, so only public fields, inherited ones included, are visited. A null from the
     * cryptor stops at once and returns null, leaving fields handled before it already encrypted.
     */
    public <T> T encrypt(Object obj, Class<T> clazz) {
        if (clazz.isInstance(obj)) {
            Class cls = obj.getClass();
            Field[] fields = cls.getFields();

            for (Field field : fields) {
                if (field.isAnnotationPresent(CryptField.class)) {
                    try {
                        // A null field stays null instead of being encrypted as the text "null".
                        if (field.get(obj) == null) {
                            continue;
                        }
                        // String.valueOf turns non-string values into text. Setting the String
                        // result back into a field of another type throws
                        // IllegalArgumentException, which is printed, and the loop moves on.
                        String fieldValue = String.valueOf(field.get(obj));
                        String resultValue = mCryptor.encrypt(fieldValue);
                        if (resultValue == null) {
                            return null;
                        }
                        field.set(obj, resultValue);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return clazz.cast(obj);
        }
        return null;
    }

    /**
     * Walks getDeclaredFields from the runtime class up through every superclass, so annotated
     * fields at any level are visited. No setAccessible call is made, so fields the code cannot
     * reach throw IllegalAccessException, which is printed, and the field is left unchanged.
     */
    public <T> T decrypt(Object obj, Class<T> clazz) {
        if (clazz.isInstance(obj)) {
            Class cls = obj.getClass();

            while (cls != null) {
                Field[] fields = cls.getDeclaredFields();

                for (Field field : fields) {
                    if (field.isAnnotationPresent(CryptField.class)) {
                        try {
                            if (field.get(obj) == null) {
                                continue;
                            }
                            String fieldValue = String.valueOf(field.get(obj));
                            String resultValue = mCryptor.decrypt(fieldValue);
                            if(resultValue==null){
                                return null;
                            }
                            field.set(obj, resultValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cls = cls.getSuperclass();
            }
            return clazz.cast(obj);
        }
        return null;
    }
}
