/*
 * Stand-in for the network HSM and its native client library: the JNI bridge in
 * stubs/TacNDJavaLib.c forwards each native method of br.com.teldalin.TacNDJavaLib to the static
 * method of the same name here. The HSM lives in memory for the life of the JVM: users, sessions,
 * keys, files, maps and tokens. It is built apart from the product and is never part of it.
 *
 * Choices where the contract leaves room:
 * - Handles are 8-byte arrays holding a big-endian id; id 0 is no handle.
 * - Only addresses of this machine are accepted; no socket is opened and the port is ignored.
 * - The user master (password 12345678) is the only administrator: it alone manages users, ACLs
 *   and assigned OATH tokens, and may reach another user's objects as "user/name".
 * - A data object, map or key that already exists is not overwritten (5022), except that
 *   activating an SPB certificate replaces the group's map.
 * - Zero padding adds no block to whole blocks, and decryption drops the trailing zeros of the last
 *   block. RSA keys encrypt and decrypt with PKCS#1 v1.5 whatever the flags.
 * - An access token expires when the current epoch second reaches its expiration. Access token
 *   MACs are HMAC-SHA256 over user, key and expiration; OATH blobs are AES-GCM sealed state.
 * - SPB: the header layout is given above J_DSPBEncodeInit; CA codes C10 and C12 are 0 and not
 *   checked; a padding error in the last body chunk is reported as 5107, like a bad signature.
 * - DUKPT: the BDK of a key set identifier is named "BDK" + its hex, the initial key of a KSN
 *   "IK" + the hex of the KSN with its counter cleared; flag 1 makes the initial key exportable.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Hsm {
	static final int OK = 0;
	static final int GETHOSTNAME_FAILED = -11;
	static final int CONNECT_FAILED = -12;
	static final int INVALID_PARAM = 1001;
	static final int ACCESS_DENIED = 5002;
	static final int INVALID_DATA_LENGTH = 1011;
	static final int INVALID_PADDING = 1013;
	static final int INVALID_KEY = 1014;
	static final int INVALID_PUBKEY = 1016;
	static final int INVALID_ALG_ID = 1017;
	static final int INVALID_SIGNATURE = 1037;
	static final int CANNOT_OPEN_OBJ = 5004;
	static final int OBJ_NOT_EXPORTABLE = 5012;
	static final int USER_EXISTS = 5013;
	static final int USER_NOT_FOUND = 5020;
	static final int OBJ_ALREADY_EXISTS = 5022;
	static final int INVALID_OBJ_NAME = 5023;
	static final int INVALID_CERTIFICATE = 5030;

	static final Map<String, User> users = new LinkedHashMap<>();
	public static final Map<Long, Object> handles = new LinkedHashMap<>();
	static final AtomicLong nextId = new AtomicLong(1);

	static {
		User master = new User("master", "12345678");
		users.put(master.name, master);
	}

	private Hsm() {
	}

	/** A user of the HSM and its partition. */
	static final class User {
		final String name;
		String password;
		int acl;
		final Map<String, Obj> objects = new LinkedHashMap<>();

		User(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	/** An open session: the user it acts for. */
	static final class Session {
		final User user;

		Session(User user) {
			this.user = user;
		}
	}

	/** A status carried out of a helper to the native entry point that reports it. */
	static final class Status extends Exception {
		final int code;

		Status(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	// ---------------------------------------------------------------- handles

	static synchronized long register(Object o) {
		long id = nextId.getAndIncrement();
		handles.put(id, o);
		return id;
	}

	static void putHandle(byte[] out, Object o) {
		ByteBuffer.wrap(out).putLong(register(o));
	}

	static long idOf(byte[] handle) {
		if (handle == null || handle.length < 8)
			return 0;
		return ByteBuffer.wrap(handle).getLong();
	}

	static synchronized <T> T handle(byte[] h, Class<T> type) throws Status {
		Object o = handles.get(idOf(h));
		if (!type.isInstance(o))
			throw new Status(INVALID_PARAM);
		return type.cast(o);
	}

	static synchronized void release(byte[] h) {
		handles.remove(idOf(h));
	}

	static Session session(byte[] h) throws Status {
		return handle(h, Session.class);
	}

	static void requireMaster(Session s) throws Status {
		if (!"master".equals(s.user.name))
			throw new Status(ACCESS_DENIED);
	}

	static synchronized User user(String name) throws Status {
		User u = users.get(name);
		if (u == null)
			throw new Status(USER_NOT_FOUND);
		return u;
	}

	/** An int status for a native that returns one. */
	interface IntCall {
		int run() throws Exception;
	}

	static int call(IntCall c) {
		try {
			return c.run();
		} catch (Status s) {
			return s.code;
		} catch (Exception e) {
			return INVALID_PARAM;
		}
	}

	/** A result for a native that reports its status in an int[] argument. */
	interface Call<T> {
		T run() throws Exception;
	}

	static <T> T call(int[] status, Call<T> c) {
		try {
			T t = c.run();
			status[0] = OK;
			return t;
		} catch (Status s) {
			status[0] = s.code;
		} catch (Exception e) {
			status[0] = INVALID_PARAM;
		}
		return null;
	}

	// ---------------------------------------------------------------- library and sessions

	public static int J_DInitialize(int flags) {
		return OK;
	}

	public static String J_DGetErrorString_Static(int code) {
		try {
			for (Field f : Class.forName("br.com.teldalin.TacNDJavaLib").getFields()) {
				if (f.getName().startsWith("D_") && f.getType() == int.class
						&& Modifier.isStatic(f.getModifiers()) && f.getInt(null) == code)
					return f.getName();
			}
		} catch (ReflectiveOperationException e) {
			// falls through to the unknown text
		}
		return "Unknown error";
	}

	static void checkAddress(String address) throws Status {
		InetAddress a;
		try {
			a = InetAddress.getByName(address);
		} catch (Exception e) {
			throw new Status(GETHOSTNAME_FAILED);
		}
		try {
			if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null)
				return;
		} catch (Exception e) {
			// not an address of this machine
		}
		throw new Status(CONNECT_FAILED);
	}

	static int open(byte[] out, User u) throws Status {
		putHandle(out, new Session(u));
		return OK;
	}

	/** The user with that name and password, after the address is checked. */
	static User login(String address, String user, String password) throws Status {
		checkAddress(address);
		User u;
		synchronized (Hsm.class) {
			u = users.get(user);
		}
		if (u == null || !u.password.equals(password))
			throw new Status(ACCESS_DENIED);
		return u;
	}

	public static int J_DOpenSession(byte[] session, int port, String user, String password, String address,
			int options) {
		return call(() -> open(session, login(address, user, password)));
	}

	public static int J_DCloseSession(byte[] session, int options) {
		return call(() -> {
			session(session);
			release(session);
			return OK;
		});
	}

	// ---------------------------------------------------------------- users

	public static int J_DCreateUser(byte[] session, String name, String password, int type) {
		return call(() -> {
			requireMaster(session(session));
			if (name == null || name.isEmpty() || name.length() > 16 || password == null)
				throw new Status(INVALID_PARAM);
			synchronized (Hsm.class) {
				if (users.containsKey(name))
					throw new Status(USER_EXISTS);
				users.put(name, new User(name, password));
			}
			return OK;
		});
	}

	public static int J_DRemoveUser(byte[] session, String name) {
		return call(() -> {
			requireMaster(session(session));
			if ("master".equals(name))
				throw new Status(ACCESS_DENIED);
			synchronized (Hsm.class) {
				if (users.remove(name) == null)
					throw new Status(USER_NOT_FOUND);
			}
			return OK;
		});
	}

	public static String[] J_DListUsers(byte[] session, int[] status) {
		return call(status, () -> {
			session(session);
			synchronized (Hsm.class) {
				return new ArrayList<>(users.keySet()).toArray(new String[0]);
			}
		});
	}

	public static int J_DSetUserParameter(byte[] session, int param, int value, byte[] data, String newPassword,
			int dataLen, String userName, int options) {
		return call(() -> {
			Session s = session(session);
			if (param == 16) {
				if (newPassword == null || newPassword.isEmpty())
					throw new Status(INVALID_PARAM);
				s.user.password = newPassword;
			} else if (param == 2) {
				requireMaster(s);
				user(userName).acl = value;
			} else {
				throw new Status(INVALID_PARAM);
			}
			return OK;
		});
	}

	public static int J_DGetUserAcl(byte[] session, String userName, int[] status) {
		Integer acl = call(status, () -> {
			Session s = session(session);
			if (!s.user.name.equals(userName))
				requireMaster(s);
			return user(userName).acl;
		});
		return acl == null ? 0 : acl;
	}

	// ---------------------------------------------------------------- objects and keys

	/** An object in a user's partition: a key, a data object or a map. */
	static final class Obj {
		final String name;
		final int alg;
		final boolean exportable;
		/** Symmetric or HMAC key bytes, or the bytes of a data object. */
		byte[] secret;
		PrivateKey priv;
		PublicKey pub;
		/** A map's value: the object it names and its certificate or chain. */
		String mapObj;
		int mapObjType;
		String mapChain;
		int mapChainType;

		Obj(String name, int alg, boolean exportable) {
			this.name = name;
			this.alg = alg;
			this.exportable = exportable;
		}
	}

	/** A key handle: the object and this handle's cipher settings and chaining state. */
	static final class KeyRef {
		final Obj obj;
		byte[] iv;
		int padding = 1;
		int mode = 2;
		Stream stream;

		KeyRef(Obj obj) {
			this.obj = obj;
			this.iv = new byte[blockSize(obj.alg)];
		}
	}

	/** The partition and name that an object name points at. */
	static final class Place {
		final User user;
		final String name;

		Place(User user, String name) {
			this.user = user;
			this.name = name;
		}

		Obj get() throws Status {
			synchronized (Hsm.class) {
				Obj o = user.objects.get(name);
				if (o == null)
					throw new Status(CANNOT_OPEN_OBJ);
				return o;
			}
		}

		void put(Obj o) throws Status {
			synchronized (Hsm.class) {
				if (user.objects.containsKey(name))
					throw new Status(OBJ_ALREADY_EXISTS);
				user.objects.put(name, o);
			}
		}

		Obj remove() throws Status {
			synchronized (Hsm.class) {
				Obj o = user.objects.remove(name);
				if (o == null)
					throw new Status(CANNOT_OPEN_OBJ);
				return o;
			}
		}
	}

	static Place place(Session s, String name) throws Status {
		if (name == null || name.isEmpty())
			throw new Status(INVALID_OBJ_NAME);
		int slash = name.indexOf('/');
		if (slash >= 0) {
			requireMaster(s);
			return place(user(name.substring(0, slash)), name.substring(slash + 1));
		}
		return place(s.user, name);
	}

	static Place place(User u, String name) throws Status {
		if (name == null || name.isEmpty() || name.length() > 32)
			throw new Status(INVALID_OBJ_NAME);
		return new Place(u, name);
	}

	static boolean isSymmetric(int alg) {
		return keyLength(alg) > 0;
	}

	static boolean isHmac(int alg) {
		return alg >= 92 && alg <= 96;
	}

	static boolean isRsa(int alg) {
		return rsaBits(alg) > 0;
	}

	static boolean isEc(int alg) {
		return alg >= 18 && alg <= 51;
	}

	static int keyLength(int alg) {
		switch (alg) {
		case 1:
			return 8;
		case 2:
		case 7:
		case 10:
		case 92:
			return 16;
		case 3:
		case 8:
		case 91:
			return 24;
		case 93:
			return 20;
		case 9:
		case 94:
			return 32;
		case 95:
			return 48;
		case 96:
			return 64;
		default:
			return 0;
		}
	}

	static int blockSize(int alg) {
		switch (alg) {
		case 1:
		case 2:
		case 3:
		case 91:
			return 8;
		case 7:
		case 8:
		case 9:
			return 16;
		default:
			return 0;
		}
	}

	static final int[][] RSA_SIZES = { { 4, 512 }, { 5, 1024 }, { 6, 2048 }, { 11, 4096 }, { 121, 1152 },
			{ 122, 1408 }, { 123, 1984 }, { 124, 8192 } };

	static int rsaBits(int alg) {
		for (int[] e : RSA_SIZES)
			if (e[0] == alg)
				return e[1];
		return 0;
	}

	static int rsaAlg(int bits) throws Status {
		for (int[] e : RSA_SIZES)
			if (e[1] == bits)
				return e[0];
		throw new Status(INVALID_KEY);
	}

	/** EC curves by algorithm id, 18 to 51. */
	static final String[] CURVES = { "secp112r1", "secp112r2", "secp128r1", "secp128r2", "secp160k1", "secp160r1",
			"secp160r2", "secp192k1", "secp192r1", "secp224k1", "secp224r1", "secp256k1", "secp256r1", "secp384r1",
			"secp521r1", "prime192v2", "prime192v3", "prime239v1", "prime239v2", "prime239v3", "brainpoolP160r1",
			"brainpoolP160t1", "brainpoolP192r1", "brainpoolP192t1", "brainpoolP224r1", "brainpoolP224t1",
			"brainpoolP256r1", "brainpoolP256t1", "brainpoolP320r1", "brainpoolP320t1", "brainpoolP384r1",
			"brainpoolP384t1", "brainpoolP512r1", "brainpoolP512t1" };

	static int curveAlg(ASN1ObjectIdentifier oid) throws Status {
		for (int i = 0; i < CURVES.length; i++)
			if (oid.equals(ECNamedCurveTable.getOID(CURVES[i])))
				return 18 + i;
		throw new Status(INVALID_KEY);
	}

	/** The algorithm id of an RSA or EC key. */
	static int algOf(Key k) throws Status {
		if (k instanceof RSAKey)
			return rsaAlg(((RSAKey) k).getModulus().bitLength());
		byte[] enc = k.getEncoded();
		AlgorithmIdentifier id = k instanceof PublicKey ? SubjectPublicKeyInfo.getInstance(enc).getAlgorithm()
				: PrivateKeyInfo.getInstance(enc).getPrivateKeyAlgorithm();
		return curveAlg(ASN1ObjectIdentifier.getInstance(id.getParameters()));
	}

	static final Provider BC = new BouncyCastleProvider();

	static KeyFactory keyFactory(boolean rsa) throws GeneralSecurityException {
		return rsa ? KeyFactory.getInstance("RSA") : KeyFactory.getInstance("EC", BC);
	}

	/** A public key from SubjectPublicKeyInfo, or from PKCS#1 RSAPublicKey. */
	static PublicKey parsePublic(byte[] der) throws Status {
		try {
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(der);
			boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(spki.getAlgorithm().getAlgorithm());
			return keyFactory(rsa).generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			// not SubjectPublicKeyInfo: try PKCS#1
		}
		try {
			org.bouncycastle.asn1.pkcs.RSAPublicKey k = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(der);
			return KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
		} catch (Exception e) {
			throw new Status(INVALID_PUBKEY);
		}
	}

	static PrivateKey parsePrivate(byte[] pkcs8) throws GeneralSecurityException {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
		boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm());
		return keyFactory(rsa).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	/** The public key that belongs to a private key. */
	static PublicKey publicOf(PrivateKey k) throws GeneralSecurityException {
		if (k instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey r = (RSAPrivateCrtKey) k;
			return KeyFactory.getInstance("RSA")
					.generatePublic(new RSAPublicKeySpec(r.getModulus(), r.getPublicExponent()));
		}
		org.bouncycastle.jce.interfaces.ECPrivateKey e = (org.bouncycastle.jce.interfaces.ECPrivateKey) k;
		ECParameterSpec params = e.getParameters();
		return KeyFactory.getInstance("EC", BC).generatePublic(
				new org.bouncycastle.jce.spec.ECPublicKeySpec(params.getG().multiply(e.getD()).normalize(), params));
	}

	/** A private key object from PKCS#8 bytes. */
	static Obj privateObj(String name, PrivateKey priv, boolean exportable) throws GeneralSecurityException, Status {
		Obj o = new Obj(name, algOf(priv), exportable);
		o.priv = priv;
		o.pub = publicOf(priv);
		return o;
	}

	static Obj generate(String name, int alg, boolean exportable) throws GeneralSecurityException, Status {
		Obj o = new Obj(name, alg, exportable);
		if (isSymmetric(alg)) {
			o.secret = random(keyLength(alg));
			return o;
		}
		KeyPairGenerator g;
		if (isRsa(alg)) {
			g = KeyPairGenerator.getInstance("RSA");
			g.initialize(rsaBits(alg));
		} else if (isEc(alg)) {
			g = KeyPairGenerator.getInstance("EC", BC);
			g.initialize(new ECGenParameterSpec(CURVES[alg - 18]));
		} else {
			throw new Status(INVALID_ALG_ID);
		}
		KeyPair pair = g.generateKeyPair();
		o.priv = pair.getPrivate();
		o.pub = pair.getPublic();
		return o;
	}

	static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	static final SecureRandom RANDOM = new SecureRandom();

	/** Stores an object under its name, or, for the temporary flag 4, only gives it a handle. */
	static void keep(Session s, Obj o, int flags, byte[] keyOut) throws Status {
		if ((flags & 4) == 0)
			place(s, o.name).put(o);
		if (keyOut != null)
			putHandle(keyOut, new KeyRef(o));
	}

	public static int J_DGenerateKey(byte[] session, String name, int alg, int flags, byte[] keyOut) {
		return call(() -> {
			Session s = session(session);
			if ((flags & 4) == 0)
				place(s, name);
			keep(s, generate(name, alg, (flags & 1) != 0), flags, keyOut);
			return OK;
		});
	}

	public static byte[] J_DGenerateKeyMaterial(byte[] session, int length, int flags, int[] status) {
		return call(status, () -> {
			session(session);
			if (length <= 0)
				throw new Status(INVALID_PARAM);
			return random(length);
		});
	}

	public static int J_DGetUserKey(byte[] session, String name, int flags, byte[] keyOut) {
		return call(() -> {
			Session s = session(session);
			putHandle(keyOut, new KeyRef(place(s, name).get()));
			return OK;
		});
	}

	public static int J_DGetUserKeyOffline(byte[] session, String name, int options, boolean groupCache,
			byte[] deviceId, int deviceIdLen, int flags, byte[] keyOut) {
		return J_DGetUserKey(session, name, flags, keyOut);
	}

	public static int J_DDestroyKey(byte[] key, int flags) {
		return call(() -> {
			handle(key, KeyRef.class);
			release(key);
			return OK;
		});
	}

	public static int J_DRemoveObj(byte[] session, String name) {
		return call(() -> {
			place(session(session), name).remove();
			return OK;
		});
	}

	public static String[] J_DListObjs(byte[] session, int[] status) {
		return call(status, () -> {
			Session s = session(session);
			synchronized (Hsm.class) {
				return s.user.objects.keySet().toArray(new String[0]);
			}
		});
	}

	public static String J_DGetKeyParam(byte[] key, int param, byte[] buf, int[] len, int[] value, boolean[] flag,
			int bufLen, int[] status) {
		return call(status, () -> {
			KeyRef k = handle(key, KeyRef.class);
			switch (param) {
			case 1:
				value[0] = k.obj.alg;
				break;
			case 2:
				len[0] = k.iv.length;
				if (buf != null)
					System.arraycopy(k.iv, 0, buf, 0, Math.min(buf.length, k.iv.length));
				break;
			case 7:
				flag[0] = !k.obj.exportable;
				break;
			case 11:
				mapValue(k.obj, buf);
				break;
			default:
				throw new Status(INVALID_PARAM);
			}
			return null;
		});
	}

	public static int J_DSetKeyParam(byte[] key, int param, byte[] data, int dataLen, int value, boolean flag,
			String text, int n) {
		return call(() -> {
			KeyRef k = handle(key, KeyRef.class);
			switch (param) {
			case 2:
				if (data == null || dataLen != blockSize(k.obj.alg))
					throw new Status(INVALID_PARAM);
				k.iv = Arrays.copyOf(data, dataLen);
				break;
			case 3:
				if (value < 0 || value > 2)
					throw new Status(INVALID_PARAM);
				k.padding = value;
				break;
			case 4:
				if (value != 1 && value != 2)
					throw new Status(INVALID_PARAM);
				k.mode = value;
				break;
			default:
				throw new Status(INVALID_PARAM);
			}
			k.stream = null;
			return OK;
		});
	}

	public static int J_DImportKey(byte[] session, String name, byte[] wrapKey, int blobType, int alg, int flags,
			byte[] data, int len, byte[] keyOut) {
		return call(() -> {
			Session s = session(session);
			byte[] blob = Arrays.copyOf(data, len);
			Obj o;
			if (blobType == 4) {
				int need = keyLength(alg);
				if (need == 0)
					throw new Status(INVALID_ALG_ID);
				if (alg != 10 && !isHmac(alg) && need != len)
					throw new Status(INVALID_DATA_LENGTH);
				o = new Obj(name, alg, (flags & 1) != 0);
				o.secret = blob;
			} else if (blobType == 2) {
				o = new Obj(name, alg & 0x7FFFFFFF, true);
				o.pub = parsePublic(blob);
			} else {
				throw new Status(INVALID_PARAM);
			}
			keep(s, o, flags, keyOut);
			return OK;
		});
	}

	public static byte[] J_DExportKey(byte[] key, byte[] wrapKey, int blobType, int flags, int[] status) {
		return call(status, () -> {
			Obj o = handle(key, KeyRef.class).obj;
			switch (blobType) {
			case 4:
				if (o.secret == null || !isSymmetric(o.alg))
					throw new Status(INVALID_KEY);
				return exportable(o).secret.clone();
			case 8:
			case 2:
				if (o.pub == null)
					throw new Status(INVALID_KEY);
				if (blobType == 2 && o.pub instanceof RSAPublicKey)
					return SubjectPublicKeyInfo.getInstance(o.pub.getEncoded()).parsePublicKey().getEncoded();
				return o.pub.getEncoded();
			case 1:
				if (o.priv == null)
					throw new Status(INVALID_KEY);
				return exportable(o).priv.getEncoded();
			default:
				throw new Status(INVALID_PARAM);
			}
		});
	}

	static Obj exportable(Obj o) throws Status {
		if (!o.exportable)
			throw new Status(OBJ_NOT_EXPORTABLE);
		return o;
	}

	// ---------------------------------------------------------------- ciphers

	/** The chaining state of one key handle between calls, until the final call. */
	static final class Stream {
		final Cipher cipher;
		final boolean encrypt;
		byte[] chain;
		byte[] whitenIn;
		byte[] whitenOut;

		Stream(KeyRef k, boolean encrypt) throws GeneralSecurityException {
			this.encrypt = encrypt;
			int alg = k.obj.alg;
			byte[] key = k.obj.secret;
			int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (alg == 10) {
				cipher = Cipher.getInstance("ARCFOUR");
				cipher.init(mode, new SecretKeySpec(key, "ARCFOUR"));
				return;
			}
			String name;
			switch (alg) {
			case 1:
				name = "DES";
				break;
			case 91:
				name = "DES";
				whitenIn = Arrays.copyOfRange(key, 8, 16);
				whitenOut = Arrays.copyOfRange(key, 16, 24);
				key = Arrays.copyOf(key, 8);
				break;
			case 2:
				name = "DESede";
				key = Arrays.copyOf(key, 24);
				System.arraycopy(key, 0, key, 16, 8);
				break;
			case 3:
				name = "DESede";
				break;
			default:
				name = "AES";
			}
			cipher = Cipher.getInstance(name + "/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, name));
			chain = k.mode == 2 ? k.iv.clone() : null;
		}

		/** Runs whole blocks through the cipher, with CBC chaining and DESX whitening. */
		byte[] blocks(byte[] in) {
			if (whitenIn == null && chain == null)
				return cipher.update(in);
			int bs = cipher.getBlockSize();
			byte[] out = new byte[in.length];
			for (int i = 0; i < in.length; i += bs) {
				byte[] block = Arrays.copyOfRange(in, i, i + bs);
				byte[] result;
				if (encrypt) {
					xor(block, chain);
					xor(block, whitenIn);
					result = cipher.update(block);
					xor(result, whitenOut);
					if (chain != null)
						chain = result.clone();
				} else {
					byte[] cipherText = block.clone();
					xor(block, whitenOut);
					result = cipher.update(block);
					xor(result, whitenIn);
					xor(result, chain);
					if (chain != null)
						chain = cipherText;
				}
				System.arraycopy(result, 0, out, i, bs);
			}
			return out;
		}
	}

	static void xor(byte[] a, byte[] b) {
		if (b != null)
			for (int i = 0; i < a.length; i++)
				a[i] ^= b[i];
	}

	static Stream stream(KeyRef k, boolean encrypt) throws GeneralSecurityException {
		if (k.stream == null || k.stream.encrypt != encrypt)
			k.stream = new Stream(k, encrypt);
		return k.stream;
	}

	static byte[] symmetric(KeyRef k, boolean encrypt, boolean last, byte[] in) throws Exception {
		if (!isSymmetric(k.obj.alg) || isHmac(k.obj.alg))
			throw new Status(INVALID_KEY);
		Stream st = stream(k, encrypt);
		if (last)
			k.stream = null;
		if (k.obj.alg == 10)
			return last ? st.cipher.doFinal(in) : st.cipher.update(in);
		int bs = blockSize(k.obj.alg);
		if (encrypt && last && k.padding != 0) {
			int pad = bs - in.length % bs;
			if (k.padding == 2 && pad == bs)
				pad = 0;
			in = Arrays.copyOf(in, in.length + pad);
			if (k.padding == 1)
				Arrays.fill(in, in.length - pad, in.length, (byte) pad);
		}
		if (in.length % bs != 0)
			throw new Status(INVALID_DATA_LENGTH);
		byte[] out = st.blocks(in);
		if (encrypt || !last || out.length == 0)
			return out;
		int keep = out.length;
		if (k.padding == 1) {
			int pad = out[keep - 1] & 0xFF;
			if (pad < 1 || pad > bs)
				throw new Status(INVALID_PADDING);
			for (int i = keep - pad; i < keep; i++)
				if (out[i] != (byte) pad)
					throw new Status(INVALID_PADDING);
			keep -= pad;
		} else if (k.padding == 2) {
			while (keep > out.length - bs && out[keep - 1] == 0)
				keep--;
		}
		return Arrays.copyOf(out, keep);
	}

	static Cipher rsa(KeyRef k, boolean encrypt) throws GeneralSecurityException, Status {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		if (encrypt)
			c.init(Cipher.ENCRYPT_MODE, k.obj.pub);
		else if (k.obj.priv == null)
			throw new Status(INVALID_KEY);
		else
			c.init(Cipher.DECRYPT_MODE, k.obj.priv);
		return c;
	}

	public static byte[] J_DEncrypt(byte[] key, byte[] hash, int last, int flags, byte[] data, int offset, int len,
			int[] status) {
		return call(status, () -> {
			KeyRef k = handle(key, KeyRef.class);
			byte[] in = Arrays.copyOfRange(data, offset, offset + len);
			if (isRsa(k.obj.alg))
				return rsa(k, true).doFinal(in);
			return symmetric(k, true, last != 0, in);
		});
	}

	public static int J_DDecrypt(byte[] key, byte[] hash, int last, int flags, byte[] buf, int[] len) {
		return call(() -> {
			KeyRef k = handle(key, KeyRef.class);
			byte[] in = Arrays.copyOf(buf, len[0]);
			byte[] out;
			if (isRsa(k.obj.alg)) {
				try {
					out = rsa(k, false).doFinal(in);
				} catch (BadPaddingException e) {
					throw new Status(INVALID_PADDING);
				}
			} else {
				out = symmetric(k, false, last != 0, in);
			}
			System.arraycopy(out, 0, buf, 0, out.length);
			len[0] = out.length;
			return OK;
		});
	}

	// ---------------------------------------------------------------- hashes and MACs

	/** A hash or MAC handle: its algorithm, its running state and, once read or set, its value. */
	static final class HashRef {
		final int alg;
		MessageDigest md;
		MessageDigest md2;
		Mac mac;
		byte[] value;

		HashRef(int alg) {
			this.alg = alg;
		}

		void update(byte[] data, int offset, int len) {
			value = null;
			if (mac != null) {
				mac.update(data, offset, len);
				return;
			}
			md.update(data, offset, len);
			if (md2 != null)
				md2.update(data, offset, len);
		}

		byte[] value() {
			if (value == null) {
				if (mac != null)
					value = mac.doFinal();
				else if (md2 != null)
					value = concat(md.digest(), md2.digest());
				else
					value = md.digest();
			}
			return value;
		}
	}

	/** The hash ids of the HMAC algorithms 92 to 96. */
	static final int[] HMAC_HASHES = { 1, 2, 4, 5, 6 };

	static final String[] HASHES = { null, "MD5", "SHA-1", null, "SHA-256", "SHA-384", "SHA-512" };

	static String hashName(int alg) throws Status {
		if (alg < 1 || alg > 6 || alg == 3)
			throw new Status(INVALID_ALG_ID);
		return HASHES[alg];
	}

	static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts)
			n += p.length;
		byte[] out = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, n, p.length);
			n += p.length;
		}
		return out;
	}

	static HashRef newHash(int alg, KeyRef key) throws GeneralSecurityException, Status {
		HashRef h = new HashRef(alg);
		if (key == null) {
			if (alg == 3) {
				h.md = MessageDigest.getInstance("MD5");
				h.md2 = MessageDigest.getInstance("SHA-1");
			} else {
				h.md = MessageDigest.getInstance(hashName(alg));
			}
			return h;
		}
		byte[] secret = key.obj.secret;
		if (secret == null || !isSymmetric(key.obj.alg))
			throw new Status(INVALID_KEY);
		String name;
		if (alg == 250) {
			if (blockSize(key.obj.alg) != 16)
				throw new Status(INVALID_KEY);
			name = "AESCMAC";
		} else if (alg == 251) {
			if (key.obj.alg != 1 && key.obj.alg != 2 && key.obj.alg != 3)
				throw new Status(INVALID_KEY);
			name = key.obj.alg == 1 ? "DESCMAC" : "DESedeCMAC";
		} else {
			name = "Hmac" + hashName(isHmac(alg) ? HMAC_HASHES[alg - 92] : alg).replace("-", "");
		}
		h.mac = Mac.getInstance(name, BC);
		h.mac.init(new SecretKeySpec(secret, name));
		return h;
	}

	public static int J_DCreateHash(byte[] session, int alg, byte[] key, int flags, byte[] hashOut) {
		return call(() -> {
			session(session);
			putHandle(hashOut, newHash(alg, key == null ? null : handle(key, KeyRef.class)));
			return OK;
		});
	}

	public static int J_DHashData(byte[] hash, byte[] data, int len, int flags) {
		return J_DHashData(hash, data, 0, len, flags);
	}

	public static int J_DHashData(byte[] hash, byte[] data, int offset, int len, int flags) {
		return call(() -> {
			handle(hash, HashRef.class).update(data, offset, len);
			return OK;
		});
	}

	public static byte[] J_DGetHashParam(byte[] hash, int param, int len, int[] status) {
		return call(status, () -> {
			if (param != 2)
				throw new Status(INVALID_PARAM);
			return handle(hash, HashRef.class).value().clone();
		});
	}

	public static int J_DSetHashParam(byte[] hash, int param, byte[] value, int len, int flags) {
		return call(() -> {
			HashRef h = handle(hash, HashRef.class);
			if (param != 2 || value == null || h.mac != null)
				throw new Status(INVALID_PARAM);
			int size = h.md2 != null ? 36 : h.md.getDigestLength();
			if (len != size)
				throw new Status(INVALID_DATA_LENGTH);
			h.value = Arrays.copyOf(value, len);
			return OK;
		});
	}

	public static int J_DDestroyHash(byte[] hash) {
		return call(() -> {
			handle(hash, HashRef.class);
			release(hash);
			return OK;
		});
	}

	// ---------------------------------------------------------------- maps

	/** The 74-byte map value: int type, 33-byte object name, int type, 33-byte chain name. */
	static void mapValue(Obj map, byte[] buf) throws Status {
		if (map.alg != 90 || buf == null || buf.length < 74)
			throw new Status(INVALID_PARAM);
		ByteBuffer b = ByteBuffer.wrap(buf);
		Arrays.fill(buf, 0, 74, (byte) 0);
		b.putInt(0, map.mapObjType);
		putName(buf, 4, map.mapObj);
		b.putInt(37, map.mapChainType);
		putName(buf, 41, map.mapChain);
	}

	static void putName(byte[] buf, int offset, String name) {
		if (name != null) {
			byte[] b = name.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(b, 0, buf, offset, Math.min(b.length, 32));
		}
	}

	// ---------------------------------------------------------------- signatures

	/** The DigestInfo algorithm of each hash id, for RSA PKCS#1 v1.5 signatures. */
	static AlgorithmIdentifier digestAlgorithm(int alg) throws Status {
		AlgorithmIdentifier id = new DefaultDigestAlgorithmIdentifierFinder().find(hashName(alg));
		return new AlgorithmIdentifier(id.getAlgorithm(), DERNull.INSTANCE);
	}

	public static byte[] J_DSignHash(byte[] hash, byte[] key, int flags, int[] status) {
		return call(status, () -> {
			HashRef h = handle(hash, HashRef.class);
			Obj o = handle(key, KeyRef.class).obj;
			if (o.priv == null || h.mac != null)
				throw new Status(INVALID_KEY);
			Signature sig;
			byte[] input = h.value();
			if (isRsa(o.alg)) {
				sig = Signature.getInstance("NONEwithRSA");
				if (h.alg != 3)
					input = new DigestInfo(digestAlgorithm(h.alg), input).getEncoded(ASN1Encoding.DER);
			} else {
				sig = Signature.getInstance("NONEwithECDSA", BC);
			}
			sig.initSign(o.priv);
			sig.update(input);
			return sig.sign();
		});
	}

	public static int J_DVerifySignature(byte[] hash, byte[] signature, int sigLen, byte[] key, int flags) {
		return call(() -> {
			HashRef h = handle(hash, HashRef.class);
			Obj o = handle(key, KeyRef.class).obj;
			if (o.pub == null || h.mac != null)
				throw new Status(INVALID_KEY);
			byte[] value = h.value();
			boolean ok;
			try {
				if (o.pub instanceof RSAPublicKey) {
					Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					c.init(Cipher.DECRYPT_MODE, o.pub);
					byte[] recovered = c.doFinal(signature, 0, sigLen);
					byte[] expected = h.alg == 3 ? value
							: new DigestInfo(digestAlgorithm(h.alg), value).getEncoded(ASN1Encoding.DER);
					ok = MessageDigest.isEqual(expected, recovered);
				} else {
					Signature sig = Signature.getInstance("NONEwithECDSA", BC);
					sig.initVerify(o.pub);
					sig.update(value);
					ok = sig.verify(signature, 0, sigLen);
				}
			} catch (GeneralSecurityException e) {
				ok = false;
			}
			return ok ? OK : INVALID_SIGNATURE;
		});
	}

	// ---------------------------------------------------------------- EC keys and ECDH

	/** a, b, h, n, p, gX, gY of a curve, in hex, followed by the given values. */
	static String[] curveInfo(java.security.spec.ECParameterSpec p, BigInteger... values) {
		String[] out = new String[7 + values.length];
		out[0] = p.getCurve().getA().toString(16);
		out[1] = p.getCurve().getB().toString(16);
		out[2] = Integer.toString(p.getCofactor(), 16);
		out[3] = p.getOrder().toString(16);
		out[4] = ((ECFieldFp) p.getCurve().getField()).getP().toString(16);
		out[5] = p.getGenerator().getAffineX().toString(16);
		out[6] = p.getGenerator().getAffineY().toString(16);
		for (int i = 0; i < values.length; i++)
			out[7 + i] = values[i].toString(16);
		return out;
	}

	public static String[] J_DECPublicKey2Info(byte[] key, int len, int format, int[] size, int flags, int outFlags,
			int[] status) {
		return call(status, () -> {
			PublicKey k = parsePublic(Arrays.copyOf(key, len));
			if (!(k instanceof ECPublicKey))
				throw new Status(INVALID_PUBKEY);
			ECPublicKey e = (ECPublicKey) k;
			return curveInfo(e.getParams(), e.getW().getAffineX(), e.getW().getAffineY());
		});
	}

	public static String[] J_DECPrivateKey2Info(byte[] key, int len, int format, int[] size, int flags,
			int outFlags, int[] status) {
		return call(status, () -> {
			java.security.interfaces.ECPrivateKey e = (java.security.interfaces.ECPrivateKey) parsePrivate(
					Arrays.copyOf(key, len));
			return curveInfo(e.getParams(), e.getS());
		});
	}

	public static int J_DECPubKeyDER2AlgId(byte[] der, int len, int[] algId, int flags) {
		return call(() -> {
			PublicKey k = parsePublic(Arrays.copyOf(der, len));
			if (!(k instanceof ECPublicKey))
				throw new Status(INVALID_PUBKEY);
			algId[0] = algOf(k);
			return OK;
		});
	}

	public static int J_DGenEcdhKey(byte[] session, int kdf, String name, byte[] peer, int peerLen, byte[] out,
			int[] outLen, int options) {
		return call(() -> {
			Obj o = place(session(session), name).get();
			if (!isEc(o.alg) || o.priv == null)
				throw new Status(INVALID_KEY);
			KeyAgreement ka = KeyAgreement.getInstance("ECDH", BC);
			ka.init(o.priv);
			ka.doPhase(parsePublic(Arrays.copyOf(peer, peerLen)), true);
			byte[] secret = ka.generateSecret();
			if (secret.length > out.length)
				throw new Status(INVALID_DATA_LENGTH);
			System.arraycopy(secret, 0, out, 0, secret.length);
			outLen[0] = secret.length;
			return OK;
		});
	}

	// ---------------------------------------------------------------- PKCS#8

	public static byte[] J_DPKCS8ExportKey(byte[] session, String name, String password, int[] status) {
		return call(status, () -> {
			Obj o = place(session(session), name).get();
			if (o.priv == null)
				throw new Status(INVALID_KEY);
			byte[] plain = exportable(o).priv.getEncoded();
			if (password == null || password.isEmpty())
				return plain;
			OutputEncryptor enc = new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
					.setProvider(BC).build(password.toCharArray());
			return new PKCS8EncryptedPrivateKeyInfoBuilder(PrivateKeyInfo.getInstance(plain)).build(enc).getEncoded();
		});
	}

	public static int J_DPKCS8ImportKey(byte[] session, String name, String password, int alg, int options,
			byte[] data, int len) {
		return call(() -> {
			Session s = session(session);
			Place where = place(s, name);
			byte[] der = Arrays.copyOf(data, len);
			if (password != null && !password.isEmpty()) {
				try {
					der = new PKCS8EncryptedPrivateKeyInfo(der)
							.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC)
									.build(password.toCharArray()))
							.getEncoded();
				} catch (Exception e) {
					throw new Status(ACCESS_DENIED);
				}
			}
			where.put(privateObj(name, parsePrivate(der), (options & 1) != 0));
			return OK;
		});
	}

	// ---------------------------------------------------------------- files, maps and PKCS#12

	/** The type of a data object: 13 an X.509 certificate, 14 a PKCS#7 chain, else 12. */
	static int fileType(byte[] data) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			if (Arrays.equals(cf.generateCertificate(new ByteArrayInputStream(data)).getEncoded(), data))
				return 13;
		} catch (Exception e) {
			// not a certificate
		}
		try {
			CertificateFactory.getInstance("X.509").generateCertPath(new ByteArrayInputStream(data), "PKCS7");
			return 14;
		} catch (Exception e) {
			return 12;
		}
	}

	static Obj dataObj(String name, byte[] data) {
		Obj o = new Obj(name, fileType(data), true);
		o.secret = data.clone();
		return o;
	}

	public static int J_DWriteFile(byte[] session, String name, int len, byte[] data) {
		return call(() -> {
			place(session(session), name).put(dataObj(name, Arrays.copyOf(data, len)));
			return OK;
		});
	}

	public static byte[] J_DReadFile(byte[] session, String name, int[] status) {
		return call(status, () -> {
			Obj o = place(session(session), name).get();
			if (o.alg < 12 || o.alg > 14)
				throw new Status(INVALID_PARAM);
			return o.secret.clone();
		});
	}

	public static int J_DGenerateMapObj(byte[] session, String mapName, String objName, int objType,
			String chainName, int chainType) {
		return call(() -> {
			Obj map = new Obj(mapName, 90, false);
			map.mapObj = objName;
			map.mapObjType = objType;
			map.mapChain = chainName == null || chainName.isEmpty() ? null : chainName;
			map.mapChainType = chainType;
			place(session(session), mapName).put(map);
			return OK;
		});
	}

	public static int J_DRemoveMapObj(byte[] session, String mapName) {
		return call(() -> {
			Place p = place(session(session), mapName);
			if (p.get().alg != 90)
				throw new Status(INVALID_PARAM);
			p.remove();
			return OK;
		});
	}

	/** The certificate object of a key: the given name, or the key's name with "_cert". */
	static String certName(String keyName, String certName) {
		return certName == null || certName.isEmpty() ? keyName + "_cert" : certName;
	}

	public static int J_DImportPKCS12(byte[] session, String keyName, String certName, String password, int options,
			String fileName) {
		return call(() -> {
			Session s = session(session);
			java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(fileName)) {
				p12.load(in, password.toCharArray());
			} catch (IOException e) {
				throw new Status(e instanceof FileNotFoundException ? INVALID_PARAM : ACCESS_DENIED);
			}
			for (String alias : Collections.list(p12.aliases())) {
				if (!p12.isKeyEntry(alias))
					continue;
				PrivateKey priv = (PrivateKey) p12.getKey(alias, password.toCharArray());
				Obj key = privateObj(keyName, parsePrivate(priv.getEncoded()), (options & 1) != 0);
				Obj cert = dataObj(certName(keyName, certName), p12.getCertificate(alias).getEncoded());
				Place keyPlace = place(s, keyName);
				Place certPlace = place(s, cert.name);
				keyPlace.put(key);
				try {
					certPlace.put(cert);
				} catch (Status e) {
					keyPlace.remove();
					throw e;
				}
				return OK;
			}
			throw new Status(INVALID_PARAM);
		});
	}

	public static byte[] J_DExportPKCS12(byte[] session, String keyName, String certName, String password,
			String fileName, int options, int[] status) {
		return call(status, () -> {
			Session s = session(session);
			Obj key = exportable(place(s, keyName).get());
			Obj cert = place(s, certName(keyName, certName)).get();
			if (key.priv == null || cert.alg != 13)
				throw new Status(INVALID_PARAM);
			Certificate c = CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert.secret));
			java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
			p12.load(null, null);
			p12.setKeyEntry(keyName, key.priv, password.toCharArray(), new Certificate[] { c });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			p12.store(out, password.toCharArray());
			if (fileName != null && !fileName.isEmpty())
				Files.write(Paths.get(fileName), out.toByteArray());
			return out.toByteArray();
		});
	}

	// ---------------------------------------------------------------- access tokens

	/** An issued access token: its 80 bytes, expiration (epoch seconds, -1 none) and state. */
	static final class AccessToken {
		final User user;
		final byte[] token;
		final long expiration;
		boolean revoked;

		AccessToken(User user, byte[] token, long expiration) {
			this.user = user;
			this.token = token;
			this.expiration = expiration;
		}

		boolean live() {
			return !revoked && (expiration == -1 || System.currentTimeMillis() / 1000 < expiration);
		}

		byte[] full() {
			return ByteBuffer.allocate(88).put(token).putLong(expiration).array();
		}
	}

	static final List<AccessToken> tokens = new ArrayList<>();
	/** The stand-in's own secrets: the MAC key of access tokens and the key of OATH blobs. */
	static final byte[] TOKEN_SECRET = random(32);
	static final SecretKeySpec BLOB_KEY = new SecretKeySpec(random(32), "AES");

	static byte[] hmac(byte[] key, byte[]... parts) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		for (byte[] p : parts)
			mac.update(p);
		return mac.doFinal();
	}

	static synchronized AccessToken findToken(byte[] token) {
		if (token == null || (token.length != 80 && token.length != 88))
			return null;
		byte[] first = Arrays.copyOf(token, 80);
		for (AccessToken t : tokens)
			if (MessageDigest.isEqual(t.token, first))
				return t;
		return null;
	}

	public static byte[][] J_DManageAToken(byte[] session, byte op, byte[] token, int len, int[] status) {
		return call(status, () -> {
			Session s = session(session);
			switch (op) {
			case 1: {
				long period = ByteBuffer.wrap(token, 80, 8).getLong();
				long expiration = period == -1 ? -1 : System.currentTimeMillis() / 1000 + period;
				byte[] name = Arrays.copyOf(s.user.name.getBytes(StandardCharsets.UTF_8), 16);
				byte[] key = random(32);
				byte[] tail = ByteBuffer.allocate(8).putLong(expiration).array();
				byte[] signature = hmac(TOKEN_SECRET, name, key, tail);
				ByteBuffer.wrap(token).put(name).put(key).put(signature).putLong(expiration);
				synchronized (Hsm.class) {
					tokens.add(new AccessToken(s.user, Arrays.copyOf(token, 80), expiration));
				}
				return null;
			}
			case 2: {
				AccessToken t = findToken(token);
				if (t == null || t.user != s.user)
					throw new Status(CANNOT_OPEN_OBJ);
				t.revoked = true;
				return null;
			}
			case 3: {
				List<byte[]> live = new ArrayList<>();
				synchronized (Hsm.class) {
					for (AccessToken t : tokens)
						if (t.user == s.user && t.live())
							live.add(t.full());
				}
				return live.toArray(new byte[0][]);
			}
			default:
				throw new Status(INVALID_PARAM);
			}
		});
	}

	public static int J_DOpenSessionAtoken(byte[] session, int port, byte[] token, String address, int options) {
		return call(() -> {
			checkAddress(address);
			AccessToken t = findToken(token);
			if (t == null || !t.live())
				throw new Status(ACCESS_DENIED);
			synchronized (Hsm.class) {
				if (users.get(t.user.name) != t.user)
					throw new Status(ACCESS_DENIED);
			}
			return open(session, t.user);
		});
	}

	// ---------------------------------------------------------------- OATH

	/** An OATH token's state: HOTP (interval 0) or TOTP, its seed, counter and last used step. */
	static final class Oath {
		final String user;
		final byte[] seed;
		final int interval;
		long counter;
		long lastStep = Long.MIN_VALUE;

		Oath(String user, byte[] seed, int interval, long counter) {
			this.user = user;
			this.seed = seed;
			this.interval = interval;
			this.counter = counter;
		}

		/** RFC 4226: six digits of HMAC-SHA1 over the counter. */
		String code(long c) throws GeneralSecurityException {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(c).array());
			int o = h[19] & 0xF;
			int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
			return String.format("%06d", bin % 1000000);
		}

		long now() {
			return System.currentTimeMillis() / 1000 / interval;
		}

		/** Checks an OTP in the window (HOTP the next 10, TOTP one step either side); it never passes twice. */
		boolean check(String otp) throws GeneralSecurityException {
			if (otp == null)
				return false;
			if (interval == 0) {
				for (long c = counter; c < counter + 10; c++)
					if (code(c).equals(otp)) {
						counter = c + 1;
						return true;
					}
				return false;
			}
			for (long t = now() - 1; t <= now() + 1; t++)
				if (t > lastStep && code(t).equals(otp)) {
					lastStep = t;
					return true;
				}
			return false;
		}

		/** Finds two consecutive OTPs in a wide window and moves past them. */
		boolean resync(String otp1, String otp2) throws GeneralSecurityException {
			long from = interval == 0 ? counter : now() - 1000;
			long to = interval == 0 ? counter + 10000 : now() + 1000;
			for (long c = from; c < to; c++)
				if (code(c).equals(otp1) && code(c + 1).equals(otp2)) {
					if (interval == 0)
						counter = c + 2;
					else
						lastStep = c + 1;
					return true;
				}
			return false;
		}

		byte[] blob() throws GeneralSecurityException {
			byte[] name = user.getBytes(StandardCharsets.UTF_8);
			byte[] plain = ByteBuffer.allocate(24 + name.length + seed.length).putInt(name.length).put(name)
					.putInt(interval).putLong(counter).putLong(lastStep).put(seed).array();
			byte[] iv = random(12);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, BLOB_KEY, new GCMParameterSpec(128, iv));
			return concat(iv, c.doFinal(plain));
		}

		static Oath open(String user, byte[] blob, int len) throws Status {
			try {
				Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
				c.init(Cipher.DECRYPT_MODE, BLOB_KEY, new GCMParameterSpec(128, blob, 0, 12));
				ByteBuffer b = ByteBuffer.wrap(c.doFinal(blob, 12, len - 12));
				byte[] name = new byte[b.getInt()];
				b.get(name);
				int interval = b.getInt();
				long counter = b.getLong();
				long lastStep = b.getLong();
				byte[] seed = new byte[b.remaining()];
				b.get(seed);
				Oath o = new Oath(new String(name, StandardCharsets.UTF_8), seed, interval, counter);
				o.lastStep = lastStep;
				if (!o.user.equals(user))
					throw new Status(ACCESS_DENIED);
				return o;
			} catch (GeneralSecurityException | RuntimeException e) {
				throw new Status(INVALID_PARAM);
			}
		}
	}

	static final Map<String, Oath> assigned = new LinkedHashMap<>();

	public static int J_DAssignToken(byte[] session, String user, int type, byte oathType, byte seedLen, byte[] seed,
			byte seedFormat, int timeStep, long counter) {
		return call(() -> {
			requireMaster(session(session));
			user(user);
			if ((type != 2 && type != 3) || seed == null || seed.length == 0 || (type == 3 && timeStep <= 0))
				throw new Status(INVALID_PARAM);
			synchronized (Hsm.class) {
				assigned.put(user, new Oath(user, seed.clone(), type == 3 ? timeStep : 0, type == 2 ? counter : 0));
			}
			return OK;
		});
	}

	public static int J_DUnassignToken(byte[] session, int type, String user) {
		return call(() -> {
			requireMaster(session(session));
			synchronized (Hsm.class) {
				if (assigned.remove(user) == null)
					throw new Status(CANNOT_OPEN_OBJ);
			}
			return OK;
		});
	}

	static synchronized Oath assignedTo(String user) throws Status {
		Oath o = assigned.get(user);
		if (o == null)
			throw new Status(ACCESS_DENIED);
		return o;
	}

	public static int J_DOATHResync(byte[] session, String user, String otp1, String otp2, int hint) {
		return call(() -> {
			requireMaster(session(session));
			Oath o = assignedTo(user);
			synchronized (o) {
				if (!o.resync(otp1, otp2))
					throw new Status(ACCESS_DENIED);
			}
			return OK;
		});
	}

	public static int J_DOpenSessionOtp(byte[] session, int port, String user, String password, String otp,
			String address, int options) {
		return call(() -> {
			User u = login(address, user, password);
			Oath o = assignedTo(user);
			synchronized (o) {
				if (!o.check(otp))
					throw new Status(ACCESS_DENIED);
			}
			return open(session, u);
		});
	}

	public static byte[] J_DOATHIssueBlob(byte[] session, String user, int type, byte stepOrSeedLen, byte[] seed,
			byte seedFormat, int interval, long counter, byte sync, long challenge, int otpFormat, int[] status) {
		return call(status, () -> {
			session(session);
			if (type < 1 || type > 4 || user == null || user.isEmpty())
				throw new Status(INVALID_PARAM);
			byte[] s = type <= 2 ? random(stepOrSeedLen & 0xFF) : seed;
			boolean totp = type == 2 || type == 4;
			if (s == null || s.length == 0 || (totp && interval <= 0))
				throw new Status(INVALID_PARAM);
			return new Oath(user, s.clone(), totp ? interval : 0, totp ? 0 : counter).blob();
		});
	}

	public static byte[] J_DOATHGetBlobSeed(byte[] session, String user, byte[] blob, int len, int[] status) {
		return call(status, () -> {
			session(session);
			return Oath.open(user, blob, len).seed;
		});
	}

	public static byte[] J_DOATHCheckOTP(byte[] session, String user, String otp, byte[] blob, int len, int fmt,
			int[] status) {
		return call(status, () -> {
			session(session);
			Oath o = Oath.open(user, blob, len);
			if (!o.check(otp))
				throw new Status(ACCESS_DENIED);
			return o.blob();
		});
	}

	public static byte[] J_DOATHBlobResync(byte[] session, String user, String otp1, String otp2, byte[] blob,
			int len, int fmt, int[] status) {
		return call(status, () -> {
			session(session);
			Oath o = Oath.open(user, blob, len);
			if (!o.resync(otp1, otp2))
				throw new Status(ACCESS_DENIED);
			return o.blob();
		});
	}

	// ---------------------------------------------------------------- PKCS#10 and SPB certificates

	/** A distinguished name given as "/C=BR/O=x/CN=y" (S is the state) or as "CN=y,O=x,C=BR". */
	static X500Name distinguishedName(String dn) throws Status {
		if (dn == null || dn.trim().isEmpty())
			throw new Status(INVALID_PARAM);
		if (!dn.startsWith("/"))
			return new X500Name(dn);
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
		for (String part : dn.substring(1).split("/")) {
			int eq = part.indexOf('=');
			if (eq <= 0)
				throw new Status(INVALID_PARAM);
			String attr = part.substring(0, eq).trim();
			b.addRDN(BCStyle.INSTANCE.attrNameToOID(attr.equals("S") ? "ST" : attr), part.substring(eq + 1));
		}
		return b.build();
	}

	static byte[] csr(Obj key, X500Name dn, int format) throws Exception {
		if (key.priv == null)
			throw new Status(INVALID_KEY);
		String alg = isRsa(key.alg) ? "SHA256withRSA" : "SHA256withECDSA";
		byte[] der = new JcaPKCS10CertificationRequestBuilder(dn, key.pub)
				.build(new JcaContentSignerBuilder(alg).setProvider(BC).build(key.priv)).getEncoded();
		if (format != 2)
			return der;
		StringWriter w = new StringWriter();
		try (PemWriter pem = new PemWriter(w)) {
			pem.writeObject(new PemObject("CERTIFICATE REQUEST", der));
		}
		return w.toString().getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] J_DGeneratePKCS10CSR(byte[] session, String keyName, byte version, String dn, int format,
			int flags, int[] status) {
		return call(status, () -> csr(place(session(session), keyName).get(), distinguishedName(dn), format));
	}

	public static byte[] J_DSPBGenerateCSR(byte[] session, String keyName, byte type, String subject, int format,
			int flags, int[] status) {
		return call(status, () -> {
			Session s = session(session);
			Place where = place(s, keyName);
			X500Name checked = distinguishedName(subject);
			Obj key = generate(keyName, 6, (flags & 1) != 0);
			where.put(key);
			return csr(key, checked, format);
		});
	}

	static X509Certificate certificate(byte[] der) throws Status {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new Status(INVALID_CERTIFICATE);
		}
	}

	/** The key that a key name or a map names. */
	static Obj keyOf(Session s, String name) throws Status {
		Obj o = place(s, name).get();
		return o.alg == 90 ? place(s, o.mapObj).get() : o;
	}

	/** The certificate that a certificate entry names: a map, a certificate, or a key's "_cert". */
	static X509Certificate certificateOf(Session s, String entry) throws Status {
		Obj o = place(s, entry).get();
		if (o.alg == 90)
			o = place(s, o.mapChain != null ? o.mapChain : o.mapObj + "_cert").get();
		else if (o.alg != 13)
			o = place(s, entry + "_cert").get();
		if (o.alg != 13)
			throw new Status(INVALID_CERTIFICATE);
		return certificate(o.secret);
	}

	public static int J_DSPBImportCertificate(byte[] session, byte personal, String unused, byte[] cert, int len,
			String keyName, int options) {
		return call(() -> {
			Session s = session(session);
			Obj key = place(s, keyName).get();
			byte[] der = Arrays.copyOf(cert, len);
			if (key.pub == null || !Arrays.equals(certificate(der).getPublicKey().getEncoded(), key.pub.getEncoded()))
				throw new Status(INVALID_CERTIFICATE);
			place(s, keyName + "_cert").put(dataObj(keyName + "_cert", der));
			return OK;
		});
	}

	public static byte[] J_DSPBGetCertificate(byte[] session, String keyName, int options, int[] status) {
		return call(status, () -> certificateOf(session(session), keyName).getEncoded());
	}

	public static int J_DSPBImportPKCS12(byte[] session, byte personal, String unused, String keyName,
			String password, String fileName, int options) {
		return J_DImportPKCS12(session, keyName, null, password, options, fileName);
	}

	public static int J_DSPBActivateCertificate(byte[] session, String group, String keyName, int options) {
		return call(() -> {
			Session s = session(session);
			Obj key = place(s, keyName).get();
			certificateOf(s, keyName);
			Place map = place(s, group);
			synchronized (Hsm.class) {
				Obj old = map.user.objects.get(map.name);
				if (old != null && old.alg == 90)
					map.remove();
			}
			Obj m = new Obj(group, 90, false);
			m.mapObj = keyName;
			m.mapObjType = key.alg;
			m.mapChain = keyName + "_cert";
			m.mapChainType = 13;
			map.put(m);
			return OK;
		});
	}

	// ---------------------------------------------------------------- SPB messages

	/*
	 * The 588-byte security header: C01 length (2 bytes, 588), C02 version (2), C03 error code,
	 * C04 special treatment, C05 reserved, C06 destination key algorithm (2: RSA 2048), C07
	 * symmetric algorithm (2: 3DES), C08 sender key algorithm (2: RSA 2048), C09 hash algorithm
	 * (3: SHA-256), C10 destination CA code, C11 destination certificate serial (32 bytes, right
	 * aligned), C12 sender CA code, C13 sender certificate serial (32), C14 the 3DES key under the
	 * destination's RSA key (256), C15 the sender's signature of the plain body (256).
	 */
	static final int SPB_HEADER = 588;
	static final int SPB_RSA_2048 = 2;
	static final int SPB_3DES = 2;
	static final int SPB_SHA256 = 3;

	/** An SPB encoding or decoding in progress. */
	static final class Spb {
		Cipher cipher;
		Signature signature;
		long total;
		long done;
		byte[] header;
		boolean plain;
	}

	static byte[] serial(X509Certificate c) {
		byte[] s = c.getSerialNumber().toByteArray();
		byte[] out = new byte[32];
		int n = Math.min(s.length, 32);
		System.arraycopy(s, s.length - n, out, 32 - n, n);
		return out;
	}

	static void requireRsa2048(Obj key, PublicKey pub, int code) throws Status {
		PublicKey k = key != null ? key.pub : pub;
		if (!(k instanceof RSAPublicKey) || ((RSAPublicKey) k).getModulus().bitLength() != 2048)
			throw new Status(code);
	}

	public static int J_DSPBEncodeInit(byte[] session, String senderKey, String destEntry, int totalLen,
			byte errorCode, byte special, byte[] ctxOut, int options) {
		return call(() -> {
			Session s = session(session);
			Spb ctx = new Spb();
			ctx.total = totalLen;
			ByteBuffer h = ByteBuffer.allocate(SPB_HEADER);
			h.putShort((short) SPB_HEADER).put((byte) 2).put(errorCode).put(special).put((byte) 0);
			if ((options & 1) != 0) {
				ctx.plain = true;
			} else {
				Obj sender = keyOf(s, senderKey);
				requireRsa2048(sender, null, 5587);
				X509Certificate senderCert = certificateOf(s, senderKey);
				X509Certificate destCert = certificateOf(s, destEntry);
				requireRsa2048(null, destCert.getPublicKey(), 5585);
				byte[] key = random(24);
				ctx.cipher = Cipher.getInstance("DESede/CBC/NoPadding");
				ctx.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
				ctx.signature = Signature.getInstance("SHA256withRSA");
				ctx.signature.initSign(sender.priv);
				Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				wrap.init(Cipher.ENCRYPT_MODE, destCert.getPublicKey());
				h.put((byte) SPB_RSA_2048).put((byte) SPB_3DES).put((byte) SPB_RSA_2048).put((byte) SPB_SHA256);
				h.put((byte) 0).put(serial(destCert)).put((byte) 0).put(serial(senderCert)).put(wrap.doFinal(key));
			}
			ctx.header = h.array();
			putHandle(ctxOut, ctx);
			return OK;
		});
	}

	public static int J_DSPBEncodeCont(byte[] ctxHandle, byte[] data, int len, byte[] out, int[] outLen) {
		return call(() -> {
			Spb ctx = handle(ctxHandle, Spb.class);
			byte[] chunk = Arrays.copyOf(data, len);
			ctx.done += len;
			byte[] result = chunk;
			if (!ctx.plain) {
				ctx.signature.update(chunk);
				if (ctx.done >= ctx.total) {
					int pad = 8 - chunk.length % 8;
					chunk = Arrays.copyOf(chunk, chunk.length + pad);
					Arrays.fill(chunk, chunk.length - pad, chunk.length, (byte) pad);
				} else if (len % 8 != 0) {
					throw new Status(5592);
				}
				result = ctx.cipher.update(chunk);
			}
			if (result.length > Math.min(out.length, outLen[0]))
				throw new Status(INVALID_DATA_LENGTH);
			System.arraycopy(result, 0, out, 0, result.length);
			outLen[0] = result.length;
			return OK;
		});
	}

	public static int J_DSPBEncodeEnd(byte[] ctxHandle, byte[] out, int[] outLen) {
		return call(() -> {
			Spb ctx = handle(ctxHandle, Spb.class);
			release(ctxHandle);
			if (!ctx.plain)
				System.arraycopy(ctx.signature.sign(), 0, ctx.header, SPB_HEADER - 256, 256);
			System.arraycopy(ctx.header, 0, out, 0, SPB_HEADER);
			outLen[0] = SPB_HEADER;
			return OK;
		});
	}

	public static int J_DSPBDecodeInit(byte[] session, String senderEntry, String destKey, byte[] header,
			int headerLen, byte padCompare, byte algCompare, int bodyLen, byte[] ctxOut, int keyBits) {
		return call(() -> {
			Session s = session(session);
			ByteBuffer h = ByteBuffer.wrap(header);
			if (headerLen != SPB_HEADER || header.length < SPB_HEADER || h.getShort(0) != SPB_HEADER)
				throw new Status(5581);
			if (header[2] != 2)
				throw new Status(5582);
			Obj dest = keyOf(s, destKey);
			X509Certificate senderCert = certificateOf(s, senderEntry);
			if (header[6] != SPB_RSA_2048)
				throw new Status(5585);
			requireRsa2048(dest, null, 5585);
			if (header[7] != SPB_3DES)
				throw new Status(5586);
			if (header[8] != SPB_RSA_2048)
				throw new Status(5587);
			requireRsa2048(null, senderCert.getPublicKey(), 5587);
			if (header[9] != SPB_SHA256)
				throw new Status(5537);
			if (!Arrays.equals(Arrays.copyOfRange(header, 11, 43), serial(certificateOf(s, destKey))))
				throw new Status(5591);
			if (!Arrays.equals(Arrays.copyOfRange(header, 44, 76), serial(senderCert)))
				throw new Status(5590);
			byte[] key;
			try {
				Cipher unwrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				unwrap.init(Cipher.DECRYPT_MODE, dest.priv);
				key = unwrap.doFinal(header, 76, 256);
			} catch (GeneralSecurityException e) {
				throw new Status(5308);
			}
			if (key.length != 24)
				throw new Status(5308);
			if (bodyLen % 8 != 0)
				throw new Status(5592);
			Spb ctx = new Spb();
			ctx.total = bodyLen;
			ctx.header = Arrays.copyOfRange(header, SPB_HEADER - 256, SPB_HEADER);
			ctx.cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			ctx.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
			ctx.signature = Signature.getInstance("SHA256withRSA");
			ctx.signature.initVerify(senderCert.getPublicKey());
			putHandle(ctxOut, ctx);
			return OK;
		});
	}

	public static byte[] J_DSPBDecodeCont(byte[] ctxHandle, byte[] data, int len, int[] outLen) {
		int[] status = new int[1];
		byte[] plain = call(status, () -> {
			Spb ctx = handle(ctxHandle, Spb.class);
			if (len % 8 != 0)
				throw new Status(5592);
			byte[] out = ctx.cipher.update(data, 0, len);
			out = out == null ? new byte[0] : out;
			ctx.done += len;
			if (ctx.done >= ctx.total && out.length > 0) {
				int pad = out[out.length - 1] & 0xFF;
				if (pad < 1 || pad > 8)
					throw new Status(5107);
				out = Arrays.copyOf(out, out.length - pad);
			}
			ctx.signature.update(out);
			return out;
		});
		outLen[0] = status[0];
		return plain;
	}

	public static int J_DSPBDecodeEnd(byte[] ctxHandle) {
		return call(() -> {
			Spb ctx = handle(ctxHandle, Spb.class);
			release(ctxHandle);
			return ctx.signature.verify(ctx.header) ? OK : 5107;
		});
	}

	// ---------------------------------------------------------------- XML signature

	static Element findId(Element e, String id) {
		for (String attr : new String[] { "Id", "ID", "id" })
			if (id.equals(e.getAttribute(attr))) {
				e.setIdAttribute(attr, true);
				return e;
			}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element found = findId((Element) n, id);
				if (found != null)
					return found;
			}
		return null;
	}

	static final String[][] XML_METHODS = { {}, { DigestMethod.SHA1, SignatureMethod.RSA_SHA1,
			"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1" }, {}, {},
			{ DigestMethod.SHA256, SignatureMethod.RSA_SHA256, SignatureMethod.ECDSA_SHA256 },
			{ DigestMethod.SHA384, SignatureMethod.RSA_SHA384, SignatureMethod.ECDSA_SHA384 },
			{ DigestMethod.SHA512, SignatureMethod.RSA_SHA512, SignatureMethod.ECDSA_SHA512 } };

	public static byte[] J_DSignXml(byte[] key, byte[] hash, String uri, int xmlLen, byte[] xml, int[] xmlSize,
			int certLen, byte[] cert, int[] status) {
		return call(status, () -> {
			Obj k = handle(key, KeyRef.class).obj;
			int alg = handle(hash, HashRef.class).alg;
			if (k.priv == null)
				throw new Status(INVALID_KEY);
			if (alg < 1 || alg >= XML_METHODS.length || XML_METHODS[alg].length == 0)
				throw new Status(INVALID_ALG_ID);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml, 0, xmlLen));
			String ref = uri == null ? "" : uri;
			Element parent = doc.getDocumentElement();
			if (ref.startsWith("#")) {
				Element target = findId(parent, ref.substring(1));
				if (target == null)
					throw new Status(INVALID_PARAM);
				if (target.getParentNode() instanceof Element)
					parent = (Element) target.getParentNode();
			}
			XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
			Reference reference = f.newReference(ref, f.newDigestMethod(XML_METHODS[alg][0], null),
					Arrays.asList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
							f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)),
					null, null);
			SignedInfo si = f.newSignedInfo(
					f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					f.newSignatureMethod(XML_METHODS[alg][isRsa(k.alg) ? 1 : 2], null),
					Collections.singletonList(reference));
			KeyInfoFactory kif = f.getKeyInfoFactory();
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(
					kif.newX509Data(Collections.singletonList(certificate(Arrays.copyOf(cert, certLen))))));
			f.newXMLSignature(si, ki).sign(new DOMSignContext(k.priv, parent));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			xmlSize[0] = out.size();
			return out.toByteArray();
		});
	}

	// ---------------------------------------------------------------- DUKPT

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/** The KSN with its 21-bit transaction counter cleared: what the initial key depends on. */
	static byte[] initialKsn(byte[] ksn) throws Status {
		if (ksn == null || ksn.length != 10)
			throw new Status(INVALID_PARAM);
		byte[] k = ksn.clone();
		k[7] &= (byte) 0xE0;
		k[8] = 0;
		k[9] = 0;
		return k;
	}

	public static String J_DGenerateBDKName(byte[] ksi, int flags) {
		return ksi == null || ksi.length == 0 ? null : "BDK" + hex(ksi);
	}

	public static String J_DGenerateDUKPTName(byte[] ksi, byte[] ksn, int flags) {
		try {
			return "IK" + hex(initialKsn(ksn));
		} catch (Status s) {
			return null;
		}
	}

	public static String J_DGenerateDUKPT(byte[] session, byte[] ksi, byte[] ksn, int flags, int[] status) {
		return call(status, () -> {
			Session s = session(session);
			String bdkName = J_DGenerateBDKName(ksi, 0);
			if (bdkName == null)
				throw new Status(INVALID_PARAM);
			Obj bdk = place(s, bdkName).get();
			if (bdk.alg != 2 && bdk.alg != 3)
				throw new Status(INVALID_KEY);
			byte[] reg = Arrays.copyOf(initialKsn(ksn), 8);
			byte[] key = Arrays.copyOf(bdk.secret, 16);
			byte[] left = tdes(key, reg);
			byte[] variant = { (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0 };
			for (int i = 0; i < 16; i++)
				key[i] ^= variant[i % 8];
			byte[] ipek = concat(left, tdes(key, reg));
			String name = J_DGenerateDUKPTName(ksi, ksn, 0);
			Obj o = new Obj(name, 2, (flags & 1) != 0);
			o.secret = ipek;
			place(s, name).put(o);
			return name;
		});
	}

	/** One 3DES (two-key) ECB block. */
	static byte[] tdes(byte[] key16, byte[] block) throws GeneralSecurityException {
		byte[] k = Arrays.copyOf(key16, 24);
		System.arraycopy(key16, 0, k, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return c.doFinal(block);
	}
}
