// Stand-in for the app's backend (not the real server): opens the encrypted requests (haes / hdata).
// Mirrors util/encrypt/AlgorithmUtil: haes = Base64(RSA/ECB/PKCS1 of the AES-128 key),
// hdata = Base64(16-byte IV + AES/CBC/PKCS5 of the UTF-8 JSON).
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Crypto {

	private final PrivateKey key;

	/** keyFile: PKCS#8 DER private key, Base64 */
	Crypto(Path keyFile) throws Exception {
		byte[] der = Base64.getMimeDecoder().decode(Files.readString(keyFile).trim());
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	String open(String haes, String hdata) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(haes));
		byte[] data = Base64.getDecoder().decode(hdata);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}
}
