/*
 * Stand-in for the network HSM and its native client library: the JNI bridge in
 * stubs/TacNDJavaLib.c forwards each native method of br.com.teldalin.TacNDJavaLib to the static
 * method of the same name here. The HSM lives in memory for the life of the JVM: users, sessions,
 * keys, files, maps and tokens. It is built apart from the product and is never part of it.
 *
 * Choices where the contract leaves room:
 * - Handles are 8-byte arrays holding a big-endian id; id 0 is no handle.
 * - Only addresses of this machine are accepted; no socket is opened and the port is ignored.
 * - The user master (password 12345678) is the only administrator and may reach another user's
 *   objects as "user/name".
 */
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Hsm {
	static final int OK = 0;
	static final int GETHOSTNAME_FAILED = -11;
	static final int CONNECT_FAILED = -12;
	static final int INVALID_PARAM = 1001;
	static final int ACCESS_DENIED = 5002;
	static final int USER_EXISTS = 5013;
	static final int USER_NOT_FOUND = 5020;

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<Long, Object> handles = new LinkedHashMap<>();
	static final AtomicLong nextId = new AtomicLong(1);

	static {
		User master = new User("master", "12345678", 1);
		users.put(master.name, master);
	}

	private Hsm() {
	}

	/** A user of the HSM and its partition. */
	static final class User {
		final String name;
		String password;
		final int type;
		int acl;
		final Map<String, Object> objects = new LinkedHashMap<>();

		User(String name, String password, int type) {
			this.name = name;
			this.password = password;
			this.type = type;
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

	static int open(byte[] out, String address, User u) throws Status {
		putHandle(out, new Session(u));
		return OK;
	}

	public static int J_DOpenSession(byte[] session, int port, String user, String password, String address,
			int options) {
		return call(() -> {
			checkAddress(address);
			User u;
			synchronized (Hsm.class) {
				u = users.get(user);
			}
			if (u == null || !u.password.equals(password))
				throw new Status(ACCESS_DENIED);
			return open(session, address, u);
		});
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
				users.put(name, new User(name, password, type));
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

	static List<String> names(Map<String, ?> m) {
		synchronized (Hsm.class) {
			return new ArrayList<>(m.keySet());
		}
	}
}
