package com.dalvaren.war.bridge;

import com.dalvaren.war.tools.LogicTools;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES算法
 */
public class DesCipher {

    /**
     * 秘钥
     */
    private static final String SECRET_KEY = "YOUR_DES_KEY";

    private static final String DES = "DES";

    /**
     * 创建秘密
     *
     * @return {@link SecretKey}
     * @throws Exception 异常
     */
    private static final SecretKey createKey() throws Exception {

        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(DES);
        DESKeySpec des = new DESKeySpec(SECRET_KEY.getBytes());
        return secretKeyFactory.generateSecret(des);

    }


    /** * DES加密，返回Base64编码的加密字符串，解密时先Base64解码再调用解密方法即可。 */
    public static final String encryptDes(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, createKey());
        return new String(Base64.getEncoder().encode(cipher.doFinal(data.getBytes())));
    }

    /** * DES解密，data为Base64编码的加密字符串。 */
    public static final String decryptDesBase64Android(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(DES);

        SecretKey desKey = createKey();
        if (LogicTools.GetTrue1()) {
            cipher.init(Cipher.DECRYPT_MODE, desKey);
        }

        byte[] decode = android.util.Base64.decode(data.getBytes(), android.util.Base64.DEFAULT);
        return new String(cipher.doFinal(decode));
    }

    /** * DES解密，data为Base64编码的加密字符串。 */
    public static final String decryptDesBase64(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(DES);

        int tmp33 = LogicTools.GetOne(1);
        if(tmp33+2==3) {
            cipher.init(Cipher.DECRYPT_MODE, createKey());
        }


        byte[] binaryData = Base64.getDecoder().decode(data.getBytes());

        return new String(cipher.doFinal(binaryData));
    }
}
