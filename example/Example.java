import com.ixreza.Dinamo;

/**
 * Opens a session on the HSM at 127.0.0.1 as master, creates the user named on the command line,
 * prints the user list, removes the user and closes the session.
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
	}
}
