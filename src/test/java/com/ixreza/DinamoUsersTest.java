/*
 * Checks users and sessions through the master session: logins, creating and deleting users,
 * password changes and the ACL each permission call leaves. It also checks that TacSPBException
 * maps internal error numbers to SPB ones, and that DinamoTerminalProvider shows one smart card
 * terminal.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.junit.jupiter.api.Test;

import br.com.teldalin.TacException;
import br.com.teldalin.TacSPBException;
import com.ixreza.scterminal.DinamoTerminalProvider;

class DinamoUsersTest {

	@Test
	void sessionOpensAndClosesAndRefusesBadCredentialsOrAddress() throws Exception {
		Dinamo d = Hsms.master();
		d.closeSession();
		TacException e = assertThrows(TacException.class,
				() -> new Dinamo().openSession(Hsms.ADDRESS, Hsms.MASTER, "wrong-password"));
		assertEquals(5002, e.getErrorNumber());
		// A refused login gives 5002 and names D_ERR_ACCESS_DENIED in its message, which is also
		// shown if the check fails.
		assertTrue(e.getMessage().contains("D_ERR_ACCESS_DENIED"), e.getMessage());
		TacException far = assertThrows(TacException.class,
				() -> new Dinamo().openSession("192.0.2.1", Hsms.MASTER, Hsms.MASTER_PASSWORD));
		// Opening a session at that other host fails with -12.
		assertEquals(-12, far.getErrorNumber());
	}

	@Test
	void usersAreCreatedListedAndDeleted() throws Exception {
		Dinamo d = Hsms.master();
		String name = Hsms.unique("user");
		d.createUser(name, "password1", 0);
		assertTrue(Arrays.asList(d.listUsers()).contains(name));
		assertTrue(d.isExistUser(name));
		// Creating a user who already exists is refused with 5013.
		assertEquals(5013, assertThrows(TacException.class, () -> d.createUser(name, "password1", 0)).getErrorNumber());
		d.deleteUser(name);
		assertFalse(d.isExistUser(name));
		d.closeSession();
	}

	@Test
	void changedPasswordReplacesTheOldOne() throws Exception {
		String name = Hsms.unique("pwd");
		Dinamo d = Hsms.newUser(name, "oldpassword");
		d.changePassword("newpassword");
		d.closeSession();
		new Dinamo().openSession(Hsms.ADDRESS, name, "newpassword");
		assertThrows(TacException.class, () -> new Dinamo().openSession(Hsms.ADDRESS, name, "oldpassword"));
	}

	@Test
	void permissionsGiveTheAclThatDinamoComputes() throws Exception {
		Dinamo d = Hsms.master();
		String name = Hsms.unique("acl");
		d.createUser(name, "password1", 0);
		assertEquals(0, d.getUserACL(name));
		// Each result drops bits held before, so none of these calls only adds to the ACL: 0x4F3
		// becomes 0x0F6 after the object permissions, then 0x210, then 128 after setUserOperator.
		d.setUserAuthMask(name, 0x4F3);
		d.updateUserObjPermission(name, true, true, false, false);
		assertEquals(0x0F6, d.getUserACL(name));
		d.updateUserSysPermission(name, true, false, false, false, true);
		assertEquals(0x210, d.getUserACL(name));
		d.setUserOperator(name);
		assertEquals(128, d.getUserACL(name));
		d.closeSession();
	}

	@Test
	void spbExceptionMapsInternalCodes() {
		// 5107 maps to 9911 and 5581 to 9901, the numbers the SPB decode test sees for a changed
		// body and a changed length.
		TacSPBException e = new TacSPBException(5107);
		assertEquals(9911, e.getErrorSPBNumber());
		assertTrue(e.getErrorSPBDescription().startsWith("Criptograma"));
		assertEquals(9901, new TacSPBException(5581).getErrorSPBNumber());
	}

	@Test
	void smartCardProviderListsTheDinamoTerminal() throws Exception {
		// The provider is passed directly, so it need not be registered with Security.
		TerminalFactory f = TerminalFactory.getInstance("DinamoTerminalProvider", null, new DinamoTerminalProvider());
		java.util.List<CardTerminal> list = f.terminals().list();
		assertEquals(1, list.size());
		assertEquals("Dinamo Card Terminal", list.get(0).getName());
	}
}
