import java.io.File;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import br.com.teldalin.provider.netdfence.ConfigurationBag;
import br.com.teldalin.provider.netdfence.NDProvider;
import com.ixreza.Dinamo;

/**
 * Opens a session on the HSM at 127.0.0.1 as master, creates the user named on the command line,
 * prints the user list, removes the user and closes the session. Then it writes the provider's
 * configuration file, registers the provider "ND" and round-trips a short text through an AES key
 * generated in the HSM.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String user = args.length > 0 ? args[0] : "example";
		Dinamo dinamo = new Dinamo();
		dinamo.openSession("127.0.0.1", "master", "12345678");
		try {
			dinamo.createUser(user, "password1", 0);
			System.out.println("Users: " + String.join(", ", dinamo.listUsers()));
			dinamo.deleteUser(user);
		} finally {
			dinamo.closeSession();
		}

		ConfigurationBag cfg = ConfigurationBag.getInstance(false);
		cfg.setConfFile(new File("target", "Configuration.ND").getPath());
		cfg.setAddress("127.0.0.1");
		cfg.setUser("master");
		cfg.setPassword("12345678");
		cfg.Save();
		cfg.Load();
		Security.addProvider(new NDProvider());

		SecretKey key = KeyGenerator.getInstance("AES", "ND").generateKey();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "ND");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal("Hello, HSM".getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, key);
		System.out.println("Round trip: " + new String(cipher.doFinal(encrypted), "UTF-8"));
	}
}
