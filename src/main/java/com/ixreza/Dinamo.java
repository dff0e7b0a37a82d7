/*
 * Wraps a native cryptographic library (TacNDJavaLib) behind one stateful object. The object holds
 * a session handle that every session-scoped call passes on. It also holds at most one in-progress
 * hash or MAC handle. The usual order is to construct, open a session, then manage users, keys,
 * tokens, hashes, signatures, OATH blobs and SPB messages, then close the session. Almost every
 * method turns a nonzero native status into a TacException carrying that code. Key-based
 * operations look up a short-lived 8-byte key handle by name, use it and then destroy it. The SPB
 * encode and decode methods stream their data through the library in bounded chunks.
 */
package com.ixreza;

import br.com.teldalin.TacAccessToken;
import br.com.teldalin.TacException;
import br.com.teldalin.TacNDJavaLib;
import br.com.teldalin.TacSPBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * One instance owns one session buffer and one streaming hash slot, so the hash and MAC streams
 * started by initHash and initMAC share state with every other caller of the same instance.
 */
public class Dinamo {
	/**
	 * An 8-byte buffer the native open calls fill with the session handle; session-scoped calls
	 * pass it unchanged, and closeSession swaps in a fresh zeroed buffer.
	 */
	private byte[] m_hSession;
	/**
	 * Handle of the streaming hash or MAC; it is null after construction and after endHash or
	 * endMAC, and set by initHash or initMAC.
	 */
	private byte[] m_hHash;
	/**
	 * Native library object through which all instance calls go.
	 */
	private TacNDJavaLib m_ndFence;

	/**
	 * Allocates the empty session buffer, creates the native wrapper, and calls the static
	 * J_DInitialize(0) on every construction, before any session can be opened.
	 */
	public Dinamo() {
		m_hSession = new byte[8];
		m_hHash = null;
		m_ndFence = new TacNDJavaLib();
		TacNDJavaLib.J_DInitialize(0);
	}

	/**
	 * Uses the default port with all three flags true, so the option bits work out to just 1
	 * (multi-challenge): force-auth true and legacy true add nothing.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword) throws TacException {
		openSession(pstrFence, pstrUsername, pstrPassword, TacNDJavaLib.DEFAULT_PORT, true, true, true);
	}

	/**
	 * pbOpenOffline is passed in the force-auth position, so false yields option bits 8 | 1 = 9
	 * and true yields 1.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, boolean pbOpenOffline) throws TacException {
		openSession(pstrFence, pstrUsername, pstrPassword, TacNDJavaLib.DEFAULT_PORT, pbOpenOffline, true, true);
	}

	/**
	 * Same mapping as the offline overload, but the session is opened with a one-time password
	 * through J_DOpenSessionOtp.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, String pstrOTP,
			boolean pbOpenOffline) throws TacException {
		openSession(pstrFence, pstrUsername, pstrPassword, pstrOTP, TacNDJavaLib.DEFAULT_PORT, pbOpenOffline, true, true);
	}
	
	/**
	 * Opens with an OTP on the default port; all three flags are true, giving option bits 1.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, String pstrOTP) throws TacException {
		openSession(pstrFence, pstrUsername, pstrPassword, pstrOTP, TacNDJavaLib.DEFAULT_PORT, true, true, true);
	}

	/**
	 * Opens the session with an access token's bytes instead of credentials; the native call fills
	 * m_hSession.
	 */
	public void openSession(String pstrFence, TacAccessToken pToken, int plPort, int plOptions) throws TacException {
		int plStatus = this.m_ndFence.J_DOpenSessionAtoken(this.m_hSession, plPort, pToken.getAToken(), pstrFence,
				plOptions);
		if (0 != plStatus) {
			throw new TacException("Failed to open session.", plStatus);
		}
	}

	/**
	 * Raw-byte form of the access-token open, with the caller supplying the option bits directly.
	 */
	public void openSession(String pstrFence, byte[] pbAToken, int plPort, int plOptions) throws TacException {
		int plStatus = this.m_ndFence.J_DOpenSessionAtoken(this.m_hSession, plPort, pbAToken, pstrFence, plOptions);
		if (0 != plStatus) {
			throw new TacException("Failed to open session.", plStatus);
		}
	}

	/**
	 * Translates the flags into option bits: force-auth false adds 8, legacy false adds 16,
	 * multi-challenge true adds 1. For example, (false, true, true) gives 8 | 1 = 9.
	 */
	public void openSession(String pstrFence, TacAccessToken pToken, int plPort, boolean pbForceAuth,
			boolean pbUseLegacy, boolean pbMultiChallenge) throws TacException {
		// Session option bits derived from the flags
		int plOptions = 0;
		if (!pbForceAuth) {
			plOptions |= 8;
		}
		if (!pbUseLegacy) {
			plOptions |= 16;
		}
		if (pbMultiChallenge) {
			plOptions |= 1;
		}
		openSession(pstrFence, pToken.getAToken(), plPort, plOptions);
	}

	/**
	 * Same flag-to-bit mapping as the token overload; for example, (true, false, false) gives 16.
	 */
	public void openSession(String pstrFence, byte[] pbAToken, int plPort, boolean pbForceAuth, boolean pbUseLegacy,
			boolean pbMultiChallenge) throws TacException {
		int plOptions = 0;
		if (!pbForceAuth) {
			plOptions |= 8;
		}
		if (!pbUseLegacy) {
			plOptions |= 16;
		}
		if (pbMultiChallenge) {
			plOptions |= 1;
		}
		openSession(pstrFence, pbAToken, plPort, plOptions);
	}

	/**
	 * Flag-to-bit mapping for username and password logins; (false, false, true) gives 8 | 16 | 1
	 * = 25.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, int plPort,
			boolean pbForceAuth, boolean pbUseLegacy, boolean pbMultiChallenge) throws TacException {
		int plOptions = 0;
		if (!pbForceAuth) {
			plOptions |= 8;
		}
		if (!pbUseLegacy) {
			plOptions |= 16;
		}
		if (pbMultiChallenge) {
			plOptions |= 1;
		}
		openSession(pstrFence, pstrUsername, pstrPassword, plPort, plOptions);
	}

	/**
	 * Flag-to-bit mapping for OTP logins, forwarded to the J_DOpenSessionOtp overload.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, String pstrOTP, int plPort,
			boolean pbForceAuth, boolean pbUseLegacy, boolean pbMultiChallenge) throws TacException {
		int plOptions = 0;
		if (!pbForceAuth) {
			plOptions |= 8;
		}
		if (!pbUseLegacy) {
			plOptions |= 16;
		}
		if (pbMultiChallenge) {
			plOptions |= 1;
		}
		openSession(pstrFence, pstrUsername, pstrPassword, pstrOTP, plPort, plOptions);
	}

	/**
	 * Opens with username and password; a nonzero status leaves m_hSession as the native call left
	 * it and throws.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, int plPort, int plOptions)
			throws TacException {
		int plStatus = this.m_ndFence.J_DOpenSession(this.m_hSession, plPort, pstrUsername, pstrPassword, pstrFence,
				plOptions);
		if (0 != plStatus) {
			throw new TacException("Failed to open session.", plStatus);
		}
	}

	/**
	 * OTP login: the one-time password goes to the native call alongside username and password.
	 */
	public void openSession(String pstrFence, String pstrUsername, String pstrPassword, String pstrOTP, int plPort,
			int plOptions) throws TacException {
		int plStatus = this.m_ndFence.J_DOpenSessionOtp(this.m_hSession, plPort, pstrUsername, pstrPassword, pstrOTP,
				pstrFence, plOptions);
		if (0 != plStatus) {
			throw new TacException("Failed to open session.", plStatus);
		}
	}

	/**
	 * Passes the option bits straight to J_DCloseSession; it does not reset m_hSession, unlike the
	 * boolean overload.
	 */
	public void closeSession(int plOptions) throws TacException {
		int plStatus = this.m_ndFence.J_DCloseSession(this.m_hSession, plOptions);
		if (0 != plStatus) {
			throw new TacException("Failed to close session.", plStatus);
		}
	}

	/**
	 * Keeping the session offline sets bit 8. If the native close throws, the reset below is
	 * skipped and m_hSession keeps the old handle.
	 */
	public void closeSession(boolean pbKeepOffline) throws TacException {
		int plOptions = 0;
		if (this.m_hSession != null) {
			if (pbKeepOffline) {
				plOptions |= 8;
			}
			closeSession(plOptions);
		}
		// A new zeroed buffer means the next openSession starts from an empty handle rather than
		// the closed one.
		this.m_hSession = new byte[8];
	}

	/**
	 * Closes fully: pbKeepOffline false gives option bits 0.
	 */
	public void closeSession() throws TacException {
		closeSession(false);
	}

	/**
	 * Builds a local token with the requested validity and hands its full byte form to the native
	 * issue operation. The array is rewrapped afterward, so the result reflects whatever the
	 * library wrote into it.
	 */
	public TacAccessToken issueAToken(long plValidityPeriod) throws TacException {
		int[] plStatus = new int[1];
		TacAccessToken AToken = new TacAccessToken();
		AToken.setExpiration(plValidityPeriod);
		byte[] pbAToken = AToken.getFullAToken();
		this.m_ndFence.J_DManageAToken(this.m_hSession, TacNDJavaLib.DN_A_TOKEN_OP_ISSUE, pbAToken, 0, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException("Failed to issue Access Token.", plStatus[0]);
		}
		return new TacAccessToken(pbAToken);
	}

	/**
	 * Sends the token's full byte form with the revoke operation; the token object itself is left
	 * untouched.
	 */
	public void revokeAToken(TacAccessToken pToken) throws TacException {
		int[] plStatus = new int[1];
		this.m_ndFence.J_DManageAToken(this.m_hSession, TacNDJavaLib.DN_A_TOKEN_OP_REVOKE, pToken.getFullAToken(), 0, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException("Failed to revoke Access Token.", plStatus[0]);
		}
	}

	/**
	 * Wraps each returned byte array in a TacAccessToken. When the native list returns null, the
	 * method returns null rather than an empty array.
	 */
	public TacAccessToken[] listAToken() throws TacException {
		int[] plStatus = new int[1];
		TacAccessToken[] pTokenList = null;
		byte[][] pbData = this.m_ndFence.J_DManageAToken(this.m_hSession, TacNDJavaLib.DN_A_TOKEN_OP_LIST, null, 0, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException("Failed to list Access Tokens.", plStatus[0]);
		}
		if (null != pbData) {
			pTokenList = new TacAccessToken[pbData.length];
			for (int iCount = 0; iCount < pbData.length; iCount++) {
				pTokenList[iCount] = new TacAccessToken(pbData[iCount]);
			}
		}
		return pTokenList;
	}

	/**
	 * Removes the named user; the exception carries only the native status code.
	 */
	public void deleteUser(String pstrUsername) throws TacException {
		int plStatus = this.m_ndFence.J_DRemoveUser(m_hSession, pstrUsername);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Returns the native array as is; failures are reported through the one-element status array.
	 */
	public String[] listUsers() throws TacException {
		int[] plStatus = new int[1];
		String[] pstrUsers = this.m_ndFence.J_DListUsers(this.m_hSession, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pstrUsers;
	}

	/**
	 * Fetches the whole user list and tests membership with String.equals, so the match is exact
	 * and case-sensitive.
	 */
	public boolean isExistUser(String pstrUsername) throws TacException {
		boolean bRet = false;
		int[] plStatus = new int[1];
		String[] pstrUsers = this.m_ndFence.J_DListUsers(this.m_hSession, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		List<String> pstrUsersList = Arrays.asList(pstrUsers);
		if (pstrUsersList.contains(pstrUsername)) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * plUserType is passed through uninterpreted to J_DCreateUser.
	 */
	public void createUser(String pstrUsername, String pstrPassword, int plUserType) throws TacException {
		int plStatus = this.m_ndFence.J_DCreateUser(m_hSession, pstrUsername, pstrPassword, plUserType);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Sets UP_PASSWORD with no user name, unlike setUserAuthMask, which names the target user.
	 */
	public void changePassword(String pstrPassword) throws TacException {
		int plStatus = this.m_ndFence.J_DSetUserParameter(m_hSession, TacNDJavaLib.UP_PASSWORD, 0, null, pstrPassword, 0,
				null, 0);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Returns the user's ACL bit mask; updateUserObjPermission reads it so it can keep the
	 * unrelated bits.
	 */
	public int getUserACL(String pstrUser) throws TacException {
		int[] plStatus = new int[1];
		int plAcl = this.m_ndFence.J_DGetUserAcl(m_hSession, pstrUser, plStatus);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return plAcl;
	}

	/**
	 * Replaces the user's whole auth mask with plMask; no existing bits are kept.
	 */
	public void setUserAuthMask(String pstrUser, int plMask) throws TacException {
		int plStatus = this.m_ndFence.J_DSetUserParameter(m_hSession, TacNDJavaLib.UP_AUTH_MASK, plMask, null, null, 0,
				pstrUser, 0);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Starts from 0, so only the set branches matter: access 2, modify 1, create 4, URL protection
	 * 8. For example, with ACL 0x4F3, access and create give 0x6 | 0x0F0 = 0x0F6.
	 */
	public void updateUserObjPermission(String pstrUser, boolean pbCreateObj, boolean pbAccessObj, boolean pbModifyObj,
			boolean pbIsUrlProtectionEnabled) throws TacException {
		int plUserMask = 0;
		// The current ACL is read in a separate call before the write, so a change made between
		// the two calls would be overwritten.
		int plAcl = this.getUserACL(pstrUser);
		if (pbAccessObj) {
			plUserMask |= 2;
		} else {
			plUserMask &= ~2;
		}
		if (pbModifyObj) {
			plUserMask |= 1;
		} else {
			plUserMask &= ~1;
		}
		if (pbCreateObj) {
			plUserMask |= 4;
		} else {
			plUserMask &= ~4;
		}
		if (pbIsUrlProtectionEnabled)
			plUserMask |= 8;
		else {
			plUserMask &= ~8;
		}
		// Keep the current ACL bits except the object permission bits and bit 0x400
		int plStatus = this.m_ndFence.J_DSetUserParameter(m_hSession, TacNDJavaLib.UP_AUTH_MASK,
				plUserMask | (plAcl & ~0xf & ~0x400),
				null, null, 0, pstrUser, 0);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Builds a fresh mask from the bits 0x10, 0x40, 0x20, 0x200 and 0x100 without reading the
	 * current ACL, so the write replaces every bit. For example, challenge OTP plus login resource
	 * gives 0x210.
	 */
	public void updateUserSysPermission(String pstrUser, boolean pbChallengeOTP, boolean pbTokenOTP,
			boolean pbSystemKey, boolean pbReceiveUnsolicitedAuth, boolean pbLoginResource) throws TacException {
		int plUserMask = 0;
		if (pbChallengeOTP) {
			plUserMask |= 0x10;
		} else {
			plUserMask &= ~0x10 & ~0x10;
		}
		if (pbTokenOTP) {
			plUserMask |= 0x40;
		} else {
			plUserMask &= ~0x40;
		}
		if (pbSystemKey) {
			plUserMask |= 0x20;
		} else {
			plUserMask &= ~0x20;
		}
		if (pbLoginResource) {
			plUserMask |= 0x200;
		} else {
			plUserMask &= ~0x200;
		}
		if (pbReceiveUnsolicitedAuth) {
			plUserMask |= 0x100;
		} else {
			plUserMask &= ~0x100 & ~0x100;
		}
		int plStatus = this.m_ndFence.J_DSetUserParameter(m_hSession, TacNDJavaLib.UP_AUTH_MASK, plUserMask, null, null,
				0, pstrUser, 0);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Overwrites the user's mask with ACL_SYS_OPERATOR alone, replacing any earlier permission
	 * bits.
	 */
	public void setUserOperator(String pstrUser) throws TacException

	{
		int plStatus = this.m_ndFence.J_DSetUserParameter(m_hSession, TacNDJavaLib.UP_AUTH_MASK, TacNDJavaLib.ACL_SYS_OPERATOR, null, null, 0,
				pstrUser, 0);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Defaults the seed format and OATH type to the fixed byte values shown.
	 */
	public void assignUserOATHHotp(String pstrUser, byte[] pbSeend) throws TacException {
		assignUserOATHHotp(pstrUser, pbSeend, (byte) 16,
				(byte) 1);
	}

	/**
	 * The seed length is cast to byte, so lengths above 127 wrap negative; a 200-byte seed would
	 * be sent as -56.
	 */
	public void assignUserOATHHotp(String pstrUser, byte[] pbSeend, byte pbSeedFormat, byte pbOathType) throws TacException {
		int plStatus = this.m_ndFence.J_DAssignToken(m_hSession, pstrUser, TacNDJavaLib.AT_OATH_TOKEN, pbOathType, (byte) pbSeend.length,
				pbSeend, pbSeedFormat, 0, 0L);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Like the HOTP assignment, but uses AT_OATH_TOKEN_TOTP and passes the time step and event
	 * counter through.
	 */
	public void assignUserOATHTotp(String pstrUser, byte[] pbSeend, byte pbSeedFormat, byte pbOathType,
			int plAuthTimeInSeconds, long plEventCounter) throws TacException {
		int plStatus = this.m_ndFence.J_DAssignToken(m_hSession, pstrUser, TacNDJavaLib.AT_OATH_TOKEN_TOTP, pbOathType, (byte) pbSeend.length,
				pbSeend, pbSeedFormat, plAuthTimeInSeconds, plEventCounter);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Uses the library's default time step and an initial event counter of 0.
	 */
	public void assignUserOATHTotp(String pstrUser, byte[] pbSeend) throws TacException

	{
		assignUserOATHTotp(pstrUser, pbSeend, (byte) 16,
				(byte) 1, TacNDJavaLib.OATH_SA_v2_default_TIME_STEP, 0L);
	}

	/**
	 * plType chooses which token assignment J_DUnassignToken removes from the user.
	 */
	public void unassignUserOATH(String pstrUser, int plType) throws TacException {
		int plStatus = this.m_ndFence.J_DUnassignToken(m_hSession, plType, pstrUser);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Defaults to AT_OATH_TOKEN, the same type constant assignUserOATHHotp assigns.
	 */
	public void unassignUserOATH(String pstrUser) throws TacException {
		unassignUserOATH(pstrUser, TacNDJavaLib.AT_OATH_TOKEN);
	}

	/**
	 * Passes the token OTP and the user OTP together with the hint to J_DOATHResync.
	 */
	public void resynchUserOATH(String pstrUser, String pstrTokenOTP, String pstrOtp, int plHint) throws TacException {
		int plStatus = this.m_ndFence.J_DOATHResync(m_hSession, pstrUser, pstrTokenOTP, pstrOtp, plHint);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Uses hint 0.
	 */
	public void resynchUserOATH(String pstrUser, String pstrTokenOTP, String pstrOtp) throws TacException {
		resynchUserOATH(pstrUser, pstrTokenOTP, pstrOtp, 0);
	}

	/**
	 * Returns an 8-byte key handle, not key bytes; the caller owns it and must release it with
	 * J_DDestroyKey, as exportKey and signXML do.
	 */
	public byte[] getUserKey(String pstrUser, int plOptions) throws TacException {
		byte[] hKey = new byte[8];
		int plStatus = this.m_ndFence.J_DGetUserKey(m_hSession, pstrUser, plOptions, hKey);
		if (0 != plStatus) {
			throw new TacException("Failed to get user key.", plStatus);
		}
		return hKey;
	}

	/**
	 * Looks up the key with options 0.
	 */
	public byte[] getUserKey(String pstrUser) throws TacException {
		return getUserKey(pstrUser, 0);
	}

	/**
	 * Flag bits: OTP adds 1 and group cache adds 4, so both give 5. plType is forwarded as the
	 * options argument, and no device id is sent.
	 */
	public byte[] getUserKeyOffline(String pstrUser, int plType, boolean pbEnableGroupCache, boolean pbOtp)
			throws TacException {
		int plFlags = 0;
		if (pbOtp) {
			plFlags |= 1;
		}
		if (pbEnableGroupCache) {
			plFlags |= 4;
		}
		return getKeyHandleOffline(pstrUser, plType, pbEnableGroupCache, null, 0, plFlags);
	}

	/**
	 * Fails with the native status when the object cannot be removed.
	 */
	public void deleteKey(String pstrName) throws TacException {
		int plStatus = this.m_ndFence.J_DRemoveObj(m_hSession, pstrName);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Swallows only D_ERR_CANNOT_OPEN_OBJ; any other nonzero status still throws.
	 */
	public void deleteKeyIfExists(String pstrName) throws TacException {
		int plStatus = this.m_ndFence.J_DRemoveObj(m_hSession, pstrName);
		// 5004: the object does not exist
		if (plStatus != 0 && plStatus != TacNDJavaLib.D_ERR_CANNOT_OPEN_OBJ) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Returns raw generated bytes from the library; nothing is stored under a name.
	 */
	public byte[] createKeyMaterial(int plKeySize) throws TacException {
		return createKeyMaterial(plKeySize, 0);
	}

	private byte[] createKeyMaterial(int plKeySize, int plOptions) throws TacException {
		int[] plStatus = new int[1];
		byte[] pData = this.m_ndFence.J_DGenerateKeyMaterial(m_hSession, plKeySize, plOptions, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pData;
	}

	/**
	 * Maps the boolean to EXPORTABLE_KEY or NONEXPORTABLE_KEY.
	 */
	public void createKey(String pstrKeyName, int plKeySize, boolean pbExportable) throws TacException {
		createKey(pstrKeyName, plKeySize, pbExportable ? TacNDJavaLib.EXPORTABLE_KEY : TacNDJavaLib.NONEXPORTABLE_KEY);
	}

	/**
	 * Keys created through this overload are exportable.
	 */
	public void createKey(String pstrKeyName, int plKeySize) throws TacException {
		createKey(pstrKeyName, plKeySize, TacNDJavaLib.EXPORTABLE_KEY);
	}

	/**
	 * The handle J_DGenerateKey returns goes into a throwaway array that the caller never sees;
	 * the key is reached later only by name.
	 */
	public void createKey(String pstrKeyName, int plKeySize, int plOptions) throws TacException {
		if (this.m_hSession == null) {
			throw new TacException(TacNDJavaLib.D_ERR_INVALID_CTX);
		}
		int plStatus = this.m_ndFence.J_DGenerateKey(m_hSession, pstrKeyName, plKeySize, plOptions, new byte[8]);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * The key handle is destroyed before the status check, so it is released whether the export
	 * succeeded or failed.
	 */
	public byte[] exportKey(String pstrKeyName, int plSymmetricKeyEncodeMode) throws TacException {
		byte[] pbData = new byte[1024];
		int[] plStatus = new int[1];
		int[] plDataLen = new int[1];
		plDataLen[0] = pbData.length;
		byte[] hKey = getUserKey(pstrKeyName);
		byte[] pData = this.m_ndFence.J_DExportKey(hKey, null, plSymmetricKeyEncodeMode, 0, plStatus);
		this.m_ndFence.J_DDestroyKey(hKey, 0);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pData;
	}

	/**
	 * pbExportable true sets EXPORTABLE_KEY, false leaves options at 0; the data length is the
	 * whole array.
	 */
	public void importKey(String pstrKeyName, int plKeySize, int plKeyType, byte[] pbKeyData, boolean pbExportable)
			throws TacException {
		int plOptions = 0;
		if (pbExportable) {
			plOptions |= TacNDJavaLib.EXPORTABLE_KEY;
		}
		importKey(pstrKeyName, plKeySize, plKeyType, plOptions, pbKeyData, pbKeyData.length);
	}

	/**
	 * Only the stored key is kept; the handle the import returns is destroyed right after a
	 * successful import.
	 */
	public void importKey(String pstrKeyName, int plKeySize, int plKeyType, int plOptions, byte[] pbKeyData,
			int plKeyDataLen) throws TacException {
		int plSectionID = 0;
		byte[] hKey = new byte[8];
		int plStatus = this.m_ndFence.J_DImportKey(m_hSession, pstrKeyName, null, plKeySize, plKeyType, plOptions,
				pbKeyData, plKeyDataLen, hKey);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
		this.m_ndFence.J_DDestroyKey(hKey, plSectionID);
	}

	/**
	 * Imports the PKCS#12 file pFileName, opened with pstrKeyPassword, into key pstrKeyName; the
	 * export flag sets EXPORTABLE_KEY.
	 */
	public void PKCS12Import(String pstrKeyName, String pstrKey, String pstrKeyPassword, String pFileName,
			boolean pbExportable) throws TacException {
		int plSectionID = 0;
		int plOptions = 0;
		if (pbExportable) {
			plOptions |= TacNDJavaLib.EXPORTABLE_KEY;
		}
		byte[] hKey = new byte[8];
		int plStatus = this.m_ndFence.J_DImportPKCS12(m_hSession, pstrKeyName, pstrKey, pstrKeyPassword, plOptions,
				pFileName);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
		this.m_ndFence.J_DDestroyKey(hKey, plSectionID);
	}

	/**
	 * Same as PKCS12Import, with the name ordered like exportPKCS12.
	 */
	public void importPKCS12(String pstrKeyName, String pstrKey, String pstrKeyPassword, String pFileName,
			boolean pbExportable) throws TacException {
		PKCS12Import(pstrKeyName, pstrKey, pstrKeyPassword, pFileName, pbExportable);
	}

	/**
	 * Returns the PKCS#12 bytes the library produces; pFileName and plOptions go through
	 * unchanged.
	 */
	public byte[] exportPKCS12(String pstrKeyName, String pstrKey, String pstrKeyPassword, String pFileName,
			int plOptions) throws TacException {
		int[] plStatus = new int[1];
		byte[] pbOutBuff = this.m_ndFence.J_DExportPKCS12(m_hSession, pstrKeyName, pstrKey, pstrKeyPassword, pFileName,
				plOptions, plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return pbOutBuff;
	}

	/**
	 * Passes no file name and options 0, so the result comes back as bytes.
	 */
	public byte[] exportPKCS12(String pstrKeyName, String pstrKey, String pstrKeyPassword) throws TacException {
		return exportPKCS12(pstrKeyName, pstrKey, pstrKeyPassword, null, 0);
	}

	/**
	 * The password must be empty or exactly 16 characters: 16 passes, 0 passes, and 8 throws
	 * D_ERR_INVALID_OPERATION before any native call.
	 */
	public byte[] PKCS8ExportKey(String pstrKeyName, String pstrSenha) throws TacException {
		int[] plStatus = new int[1];
		if (pstrSenha.length() > 0 && pstrSenha.length() != 16) {
			throw new TacException("Senha tem que ter 16 digitos ou nenhum",
					TacNDJavaLib.D_ERR_INVALID_OPERATION);
		}
		byte[] pbOutBuff = this.m_ndFence.J_DPKCS8ExportKey(this.m_hSession, pstrKeyName, pstrSenha, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pbOutBuff;
	}

	/**
	 * The export flag sets EXPORTABLE_KEY; the key data length is the full array.
	 */
	public void PKCS8ImportKey(String pstrKeyName, String pstrPassword, int plKeyType, byte[] pbKeyData,
			boolean pbExportable) throws TacException {
		int plOptions = 0;
		int plKeyLen = pbKeyData.length;
		if (pbExportable) {
			plOptions |= TacNDJavaLib.EXPORTABLE_KEY;
		}
		int plStatus = this.m_ndFence.J_DPKCS8ImportKey(m_hSession, pstrKeyName, pstrPassword, plKeyType, plOptions,
				pbKeyData, plKeyLen);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Reads DKP_ALGID from a key handle into a one-element array and returns it.
	 */
	public int getAlgId(byte[] hKey) throws TacException {
		int[] plStatus = new int[1];
		int[] plValue = new int[1];
		this.m_ndFence.J_DGetKeyParam(hKey, TacNDJavaLib.DKP_ALGID, null, null, plValue, null, 0, plStatus);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return plValue[0];
	}

	/**
	 * Rejects a missing session buffer with D_ERR_INVALID_CTX before calling the library.
	 */
	public void createMap(String pstrPath, String pstrDescription, int plFlags, String pstrEntryName, int plId)
			throws TacException {
		if (this.m_hSession == null) {
			throw new TacException(TacNDJavaLib.D_ERR_INVALID_CTX);
		}
		int plStatus = this.m_ndFence.J_DGenerateMapObj(m_hSession, pstrPath, pstrDescription, plFlags, pstrEntryName,
				plId);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Returns object names as the library lists them for this session.
	 */
	public String[] listObjects() throws TacException {
		int[] plStatus = new int[1];
		String[] pstrObjects = this.m_ndFence.J_DListObjs(this.m_hSession, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pstrObjects;
	}

	/**
	 * Returns a new hash handle that the caller must free with J_DDestroyHash. A null hKey gives a
	 * plain hash; a key handle makes it a MAC.
	 */
	public byte[] createHash(int plHashType, byte[] hKey, int plOptions) throws TacException {
		byte[] hHash = new byte[8];
		int plStatus = this.m_ndFence.J_DCreateHash(m_hSession, plHashType, hKey, plOptions, hHash);
		if (0 != plStatus) {
			throw new TacException("Failed to create hash.", plStatus);
		}
		return hHash;
	}

	/**
	 * Creates a plain hash with no key and options 0.
	 */
	public byte[] createHash(int plHashType) throws TacException {
		return createHash(plHashType, null, 0);
	}

	/**
	 * Options are fixed at 0, and the public key length comes from the array itself.
	 */
	public byte[] genEcdhKey(int plKeyContainerType, String pstrKeyName, byte[] pbPublicKey) throws TacException {
		byte[] pbSessionKey = new byte[2048];
		int[] plSessionKeyLen = new int[1];
		int plOptions = 0;
		// plSessionKeyLen goes in as the 2048-byte capacity and comes back as the length written,
		// and the result is trimmed to that length.
		plSessionKeyLen[0] = pbSessionKey.length;
		int plStatus = this.m_ndFence.J_DGenEcdhKey(m_hSession, plKeyContainerType, pstrKeyName, pbPublicKey,
				pbPublicKey.length, pbSessionKey, plSessionKeyLen, plOptions);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
		// For example, with a 2048-byte buffer and 65 reported, the result is exactly 65 bytes.
		byte[] eEcdhKey = new byte[plSessionKeyLen[0]];
		System.arraycopy(pbSessionKey, 0, eEcdhKey, 0, plSessionKeyLen[0]);
		return eEcdhKey;
	}

	/**
	 * Uses flags 0.
	 */
	public byte[] encrypt(String pstrKeyName, byte[] pbData) throws TacException {
		return encrypt(pstrKeyName, pbData, 0);
	}

	/**
	 * The key handle is destroyed before the status check, so it is freed on failure as well.
	 */
	public byte[] encrypt(String pstrKeyName, byte[] pbData, int plFlags) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		int[] plStatus = new int[1];
		byte[] pbOutBuff = this.m_ndFence.J_DEncrypt(hKey, null, 1, plFlags, pbData, 0,
				pbData.length, plStatus);
		this.m_ndFence.J_DDestroyKey(hKey, 0);

		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return pbOutBuff;
	}

	/**
	 * Uses mode 0.
	 */
	public byte[] encrypt(String pstrKeyName, byte[] pbData, byte[] pbIV, int plPaddingMode, int plP_IsCTR)
			throws TacException {
		return encrypt(pstrKeyName, pbData, pbIV, plPaddingMode, plP_IsCTR, 0);
	}

	/**
	 * Padding, mode and IV must be set on the handle before J_DEncrypt. The finally block destroys
	 * the handle even when one of those setters throws.
	 */
	public byte[] encrypt(String pstrKeyName, byte[] pbData, byte[] pbIV, int plPaddingMode, int plP_IsCTR,
			int plMode) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		try {
			setPadding(hKey, plPaddingMode);
			setMode(hKey, plP_IsCTR);
			if (null != pbIV)
				setIv(hKey, pbIV);
			int[] plStatus = new int[1];
			byte[] pbOutBuff = this.m_ndFence.J_DEncrypt(hKey, null, 1, plMode, pbData, 0,
					pbData.length, plStatus);
			if (plStatus[0] != 0) {
				throw new TacException(plStatus[0]);
			}
			return pbOutBuff;
		} finally {
			this.m_ndFence.J_DDestroyKey(hKey, 0);
		}
	}

	/**
	 * Uses flags 0.
	 */
	public byte[] decrypt(String pstrKeyName, byte[] pbData) throws TacException {
		return decrypt(pstrKeyName, pbData, 0);
	}

	/**
	 * The caller's array is never modified, because the native call works on the copy.
	 */
	public byte[] decrypt(String pstrKeyName, byte[] pbData, int plFlags) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		int[] plDataLen = new int[1];
		plDataLen[0] = pbData.length;
		// Decryption is done in place on a copy of the input
		byte[] pbOutBuff = new byte[plDataLen[0]];
		System.arraycopy(pbData, 0, pbOutBuff, 0, pbData.length);
		int plCipherState = this.m_ndFence.J_DDecrypt(hKey, null, 1, plFlags, pbOutBuff,
				plDataLen);
		this.m_ndFence.J_DDestroyKey(hKey, 0);
		if (plCipherState != 0) {
			throw new TacException(plCipherState);
		}
		// J_DDecrypt updates plDataLen to the plaintext length. For example, 32 bytes in with 20
		// reported gives a 20-byte result.
		byte[] pbReturn = new byte[plDataLen[0]];
		System.arraycopy(pbOutBuff, 0, pbReturn, 0, plDataLen[0]);
		return pbReturn;
	}

	/**
	 * Uses mode 0.
	 */
	public byte[] decrypt(String pstrKeyName, byte[] pbData, byte[] pbIV, int plPaddingMode, int plP_IsCTR)
			throws TacException {
		return decrypt(pstrKeyName, pbData, pbIV, plPaddingMode, plP_IsCTR, 0);
	}

	/**
	 * Same setup order as the parameterized encrypt: padding, mode, then IV (skipped when null).
	 * The handle is freed in finally.
	 */
	public byte[] decrypt(String pstrKeyName, byte[] pbData, byte[] pbIV, int plPaddingMode, int plP_IsCTR,
			int plMode) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		int[] plDataLen = new int[1];
		try {
			setPadding(hKey, plPaddingMode);
			setMode(hKey, plP_IsCTR);

			if (null != pbIV)
				setIv(hKey, pbIV);
			plDataLen[0] = pbData.length;
			byte[] pbOutBuff = new byte[plDataLen[0]];
			System.arraycopy(pbData, 0, pbOutBuff, 0, pbData.length);
			int plCipherState = this.m_ndFence.J_DDecrypt(hKey, null, 1, plMode, pbOutBuff,
					plDataLen);

			if (plCipherState != 0) {
				throw new TacException(plCipherState);
			}
			// The result is cut to the plaintext length the library reported, which drops any
			// padding bytes beyond it.
			byte[] pbReturn = new byte[plDataLen[0]];
			System.arraycopy(pbOutBuff, 0, pbReturn, 0, plDataLen[0]);
			return pbReturn;
		} finally {
			this.m_ndFence.J_DDestroyKey(hKey, 0);
		}
	}

	/**
	 * Hashes pbData inside the library, then verifies against the named key. Any nonzero status
	 * throws, so a normal return is always 0.
	 */
	public int verifySignature(String pstrKeyName, int plHashType, byte[] pbSignature, byte[] pbData)
			throws TacException {
		int plRet = 0;
		int plSignatureLen = pbSignature.length;
		byte[] hHash = createHash(plHashType, pbData);
		byte[] hKey = getKeyHandle(pstrKeyName);
		try {
			// Both handles are released in finally; releaseKey can throw, and a throw there
			// replaces any exception from the verification.
			plRet = this.m_ndFence.J_DVerifySignature(hHash, pbSignature, plSignatureLen, hKey, 0);
			if (0 != plRet) {
				throw new TacException(plRet);
			}
		} finally {
			releaseHash(hHash);
			releaseKey(hKey);
		}
		return plRet;
	}

	/**
	 * Hashes the data first, then signs the hash handle with the named key, releasing both handles
	 * afterward.
	 */
	public byte[] signHash(String pstrKeyName, int plHashType, byte[] pbData) throws TacException {
		int plOptions = 0;
		byte[] hHash = createHash(plHashType, pbData);
		byte[] hKey = getKeyHandle(pstrKeyName);
		byte[] pbSignature = null;
		int[] plStatus = new int[1];
		try {
			pbSignature = this.m_ndFence.J_DSignHash(hHash, hKey, plOptions, plStatus);
			if (0 != plStatus[0]) {
				throw new TacException(plStatus[0]);
			}
		} finally {
			releaseKey(hKey);
			releaseHash(hHash);
		}
		return pbSignature;
	}

	/**
	 * Uses options 0.
	 */
	public byte[] signHashedData(String pstrKeyName, int plHashType, byte[] pbHashValue) throws TacException {
		return signHashedData(pstrKeyName, plHashType, pbHashValue, 0);
	}

	/**
	 * true maps to options 0, the same as the default overload, and false maps to 1.
	 */
	public byte[] signHashedData(String pstrKeyName, int plHashType, byte[] pbHashValue, boolean pbISO9796AsPSS)
			throws TacException {
		return signHashedData(pstrKeyName, plHashType, pbHashValue, pbISO9796AsPSS ? 0 : 1);
	}

	/**
	 * Creates an empty hash and injects pbHashValue as its final value instead of hashing data.
	 * The value must already be a digest of plHashType.
	 */
	public byte[] signHashedData(String pstrKeyName, int plHashType, byte[] pbHashValue, int plOptions)
			throws TacException {
		byte[] hHash = createHash(plHashType);
		byte[] hKey = getKeyHandle(pstrKeyName);
		byte[] pbSignature = null;
		int[] plStatus = new int[1];
		try {
			setHashValue(hHash, pbHashValue);
			pbSignature = this.m_ndFence.J_DSignHash(hHash, hKey, plOptions, plStatus);
			if (0 != plStatus[0]) {
				throw new TacException(plStatus[0]);
			}
		} finally {
			releaseKey(hKey);
			releaseHash(hHash);
		}
		return pbSignature;
	}

	/**
	 * Sets DHP_HASH_VALUE directly on the hash handle; signHashedData depends on this.
	 */
	private void setHashValue(byte[] hHash, byte[] pbValue) throws TacException {
		int plOpt = 0;
		int plStatus = this.m_ndFence.J_DSetHashParam(hHash, TacNDJavaLib.DHP_HASH_VALUE, pbValue, pbValue.length, plOpt);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * Reads the finished digest or MAC from the handle as DHP_HASH_VALUE.
	 */
	private byte[] getHashValue(byte[] hHash) throws TacException {
		int[] plStatus = new int[1];
		byte[] pbReturn = this.m_ndFence.J_DGetHashParam(hHash, TacNDJavaLib.DHP_HASH_VALUE, 0, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException(plStatus[0]);
		}
		return pbReturn;
	}

	private byte[] createHash(int plHashType, byte[] pbData) throws TacException {
		return createHash(plHashType, null, 0, pbData);
	}

	/**
	 * Creates the handle, then feeds all of pbData at once; if hashing throws, the new handle is
	 * not returned to the caller.
	 */
	private byte[] createHash(int plHashType, byte[] hKey, int plOptions, byte[] pbData) throws TacException {
		byte[] hHash = createHash(plHashType, hKey, plOptions);
		hashData(hHash, pbData);
		return hHash;
	}

	/**
	 * Can be called repeatedly on one handle; updateHash and updateMAC use it to stream data.
	 */
	private void hashData(byte[] hHash, byte[] pbData) throws TacException {
		int plOptions = 0;
		int plStatus = this.m_ndFence.J_DHashData(hHash, pbData, pbData.length, plOptions);
		if (0 != plStatus) {
			throw new TacException(plStatus);
		}
	}

	/**
	 * The destroy status is not checked, so this never throws.
	 */
	private void releaseHash(byte[] hHash) {
		this.m_ndFence.J_DDestroyHash(hHash);
	}

	/**
	 * Unlike releaseHash, a nonzero destroy status throws.
	 */
	private void releaseKey(byte[] hKey) throws TacException {
		int plSectionID = 0;
		int plStatus = this.m_ndFence.J_DDestroyKey(hKey, plSectionID);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Takes a key handle only when a name is given, making the result a MAC. The hash is released
	 * before the key.
	 */
	private byte[] genHash(int plHashType, String pstrKeyName, int plOptions, byte[] pbData) throws TacException {
		byte[] hKey = pstrKeyName == null ? null : getKeyHandle(pstrKeyName);
		byte[] hHash = createHash(plHashType, hKey, plOptions, pbData);
		byte[] pbReturn = getHashValue(hHash);
		releaseHash(hHash);
		if (hKey != null)
			releaseKey(hKey);
		return pbReturn;
	}

	/**
	 * A plain one-shot hash, with no key.
	 */
	public byte[] generateHash(int plHashType, int plOptions, byte[] pbData) throws TacException
	

	{
		return genHash(plHashType, null, plOptions, pbData);
	}

	/**
	 * Uses options 0.
	 */
	public byte[] generateHash(int plHashType, byte[] pbData) throws TacException
	

	{
		return generateHash(plHashType, 0, pbData);
	}

	/**
	 * Starts a streaming hash in m_hHash; the expected order is initHash, any number of updateHash
	 * calls, then endHash.
	 */
	public void initHash(int plHashType, int plOptions) throws TacException
	

	{
		this.m_hHash = createHash(plHashType, null, plOptions);
	}

	/**
	 * Same as the two-argument form with options 0.
	 */
	public void initHash(int plHashType) throws TacException

	{
		this.m_hHash = createHash(plHashType, null, 0);
	}

	/**
	 * Feeds data into m_hHash; it needs a prior initHash or initMAC.
	 */
	public void updateHash(byte[] pbData) throws TacException

	{
		hashData(this.m_hHash, pbData);
	}

	/**
	 * Reads the value, frees the handle and clears m_hHash, so another update needs a fresh init.
	 */
	public byte[] endHash() throws TacException

	{
		byte[] pbReturn = getHashValue(this.m_hHash);
		releaseHash(this.m_hHash);
		this.m_hHash = null;
		return pbReturn;
	}

	/**
	 * Keyed form of generateHash: the named key turns the hash into a MAC.
	 */
	public byte[] generateMAC(int plHashType, String pstrKeyName, int plOptions, byte[] pbData) throws TacException

	{
		return genHash(plHashType, pstrKeyName, plOptions, pbData);
	}

	/**
	 * Uses options 0.
	 */
	public byte[] generateMAC(int plHashType, String pstrKeyName, byte[] pbData) throws TacException {
		return generateMAC(plHashType, pstrKeyName, 0, pbData);
	}

	/**
	 * The key handle is released as soon as the hash handle exists; updateMAC and endMAC then use
	 * only m_hHash.
	 */
	public void initMAC(int plHashType, String pstrKeyName, int plOptions) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		this.m_hHash = createHash(plHashType, hKey, plOptions);
		releaseKey(hKey);
	}

	/**
	 * Same as the three-argument initMAC with options 0.
	 */
	public void initMAC(int plHashType, String pstrKeyName) throws TacException {
		byte[] hKey = getKeyHandle(pstrKeyName);
		this.m_hHash = createHash(plHashType, hKey, 0);
		releaseKey(hKey);
	}

	/**
	 * Shares m_hHash with updateHash, so a MAC stream and a hash stream cannot run at once on one
	 * instance.
	 */
	public void updateMAC(byte[] pbData) throws TacException {
		hashData(this.m_hHash, pbData);
	}

	/**
	 * Identical to endHash: returns the MAC value and clears m_hHash.
	 */
	public byte[] endMAC() throws TacException {
		byte[] pbReturn = getHashValue(this.m_hHash);
		releaseHash(this.m_hHash);
		this.m_hHash = null;
		return pbReturn;
	}

	/**
	 * Derives the result from the BDK and KSN in the session; the result is returned as a String.
	 */
	public String generateDUKPT(byte[] pbBDK, byte[] pbKSN, int plOptions) throws TacException {
		int[] plStatus = new int[1];
		String pstrReturn = this.m_ndFence.J_DGenerateDUKPT(m_hSession, pbBDK, pbKSN, plOptions, plStatus);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return pstrReturn;
	}

	/**
	 * Does not pass the session, so the name is derived from pbBDK and pbKSN alone.
	 */
	public String generateDUKPTName(byte[] pbBDK, byte[] pbKSN) throws TacException {
		int[] plStatus = new int[1];
		String pstrReturn = this.m_ndFence.J_DGenerateDUKPTName(pbBDK, pbKSN, 0);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return pstrReturn;
	}

	/**
	 * Session-free like generateDUKPTName; the name depends only on pbBDK.
	 */
	public String generateBDKName(byte[] pbBDK) throws TacException {
		int[] plStatus = new int[1];
		String pstrReturn = this.m_ndFence.J_DGenerateBDKName(pbBDK, 0);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return pstrReturn;
	}

	/**
	 * Opens the user's key and an empty hash of plAlgorithm, and lets the library sign the value.
	 * Both handles are released in finally.
	 */
	public byte[] signXML(String pstrUser, int plAlgorithm, String pstrURI, byte[] pbValue, byte[] pbX509Certificate)
			throws TacException {
		int[] plXmlSize = new int[1];
		byte[] hKey = getUserKey(pstrUser);
		byte[] hHash = createHash(plAlgorithm);
		try {
			return signXML(hKey, hHash, pstrURI, pbValue.length, pbValue, plXmlSize,
					pbX509Certificate.length, pbX509Certificate);
		} finally {
			releaseHash(hHash);
			releaseKey(hKey);
		}
	}

	/**
	 * plXmlSize is a one-element array that the library can fill; the signed XML bytes are the
	 * return value.
	 */
	public byte[] signXML(byte[] hKey, byte[] hHash, String pstrURI, int plValueSize, byte[] pbValue, int[] plXmlSize,
			int plX509SubjectSize, byte[] pbX509Subject) throws TacException {
		int[] plStatus = new int[1];
		byte[] result = this.m_ndFence.J_DSignXml(hKey, hHash, pstrURI, plValueSize, pbValue, plXmlSize,
				plX509SubjectSize, pbX509Subject, plStatus);
		if (0 != plStatus[0]) {
			throw new TacException("Failed to sign xml.", plStatus[0]);
		}
		return result;
	}

	/**
	 * Common path for every OATH blob operation; the boolean is sent as byte 1 or 0.
	 */
	private byte[] issueOATHBlob(String pstrUser, int plType, byte plStepSize, byte[] pbSeend, byte pbSeedFormat,
			int plTimeInSeconds, long plEventCounter, boolean pbSynchronize, long plChallenge, int plOTPFormat)
			throws TacException {
		int[] plStatus = new int[1];
		byte[] pbReturn = this.m_ndFence.J_DOATHIssueBlob(m_hSession, pstrUser, plType, plStepSize, pbSeend,
				pbSeedFormat, plTimeInSeconds, plEventCounter, (byte) (pbSynchronize ? 1 : 0), plChallenge, plOTPFormat,
				plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return pbReturn;
	}

	/**
	 * The library generates the seed, since no seed is passed, with step size 20 and
	 * synchronization on.
	 */
	public byte[] generateOATHHotpBlob(String pstrUser) throws TacException

	{
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_GENERATE_HOTP, (byte) 20,
				null, (byte) 16, 0, 0L, true, 0L, 0);
	}

	/**
	 * Same as the default HOTP generator, but with the caller's step size.
	 */
	public byte[] generateOATHHotpBlob(String pstrUser, byte plStepSize) throws TacException {
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_GENERATE_HOTP, plStepSize, null,
				(byte) 16, 0, 0L, true, 0L, 0);
	}

	/**
	 * Adds the caller's hash scheme in place of the default format byte.
	 */
	public byte[] generateOATHHotpBlob(String pstrUser, byte plStepSize, byte pbHashScheme) throws TacException

	{
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_GENERATE_HOTP, plStepSize, null, pbHashScheme, 0, 0L, true, 0L,
				0);
	}

	/**
	 * Imports a caller seed; the step-size slot carries the seed length as a byte.
	 */
	public byte[] importOATHHotpBlob(String pstrUser, byte[] pbSeend) throws TacException {
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_IMPORT_HOTP, (byte) pbSeend.length, pbSeend,
				(byte) 16, 0, 0L, true, 0L, 0);
	}

	/**
	 * Uses the library's default TOTP time step, counter 0 and synchronization on.
	 */
	public byte[] generateOATHTotpBlob(String pstrUser) throws TacException {
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_GENERATE_TOTP, (byte) 20,
				null, (byte) 16, TacNDJavaLib.ISSUE_OATH_DEFAULT_TIME_STEP, 0L, true, 0L, 0);
	}

	/**
	 * Unlike the default TOTP generator, this passes synchronize false along with the caller's
	 * interval and time counter.
	 */
	public byte[] generateOATHTotpBlob(String pstrUser, byte plStepSize, byte pbHashScheme, int plIntervalInSeconds,
			long plTimeCounterSync) throws TacException {
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_GENERATE_TOTP, plStepSize, null, pbHashScheme,
				plIntervalInSeconds, plTimeCounterSync, false, 0L, 0);
	}

	/**
	 * Step size is the seed length as a byte; the hash function, interval, counter, sync flag and
	 * challenge pass through.
	 */
	public byte[] importOATHTotpBlob(String pstrUser, byte[] pbSeend, byte pbHashFunction, int plIntervalInSeconds,
			long plTimeCounterSync, boolean pbSynchronize, long pbChallenge) throws TacException {
		return issueOATHBlob(pstrUser, TacNDJavaLib.ISSUE_OATH_IMPORT_TOTP, (byte) pbSeend.length, pbSeend, pbHashFunction,
				plIntervalInSeconds, plTimeCounterSync, pbSynchronize, pbChallenge, 0);
	}

	/**
	 * Defaults: format byte 16, default time step, counter 0, synchronize on and challenge 0.
	 */
	public byte[] importOATHTotpBlob(String pstrUser, byte[] pbSeend) throws TacException {
		return importOATHTotpBlob(pstrUser, pbSeend, (byte) 16, TacNDJavaLib.ISSUE_OATH_DEFAULT_TIME_STEP, 0L, true,
				0L);
	}

	/**
	 * Asks the library to recover the seed from the encrypted blob for the given user.
	 */
	public byte[] getOATHSeed(String pstrUser, byte[] pbBlobEnc) throws TacException {
		int[] plStatus = new int[1];
		byte[] pbReturn = this.m_ndFence.J_DOATHGetBlobSeed(m_hSession, pstrUser, pbBlobEnc, pbBlobEnc.length,
				plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return pbReturn;
	}

	/**
	 * Returns the bytes the native OTP check produces; a failed check throws with its status.
	 */
	private byte[] checkOATHBlobOTP(String pstrUser, String pstrOtp, byte[] pbBlob, int plOTPFormat)
			throws TacException {
		int[] plStatus = new int[1];
		byte[] pbReturn = this.m_ndFence.J_DOATHCheckOTP(m_hSession, pstrUser, pstrOtp, pbBlob, pbBlob.length,
				plOTPFormat, plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return pbReturn;
	}

	/**
	 * Uses OTP format 0.
	 */
	public byte[] checkOATHBlobOTP(String pstrUser, String pstrOtp, byte[] pbBlob) throws TacException {
		return checkOATHBlobOTP(pstrUser, pstrOtp, pbBlob, 0);
	}

	/**
	 * Resynchronizes the blob with two consecutive OTPs and returns the library's resulting bytes.
	 */
	private byte[] resyncOATHBlobOTP(String pstrUser, String pstrTokenOTP, String pstrOtp, byte[] pbBlob, int plOTPFormat)
			throws TacException {
		int[] plStatus = new int[1];
		byte[] pbReturn = this.m_ndFence.J_DOATHBlobResync(m_hSession, pstrUser, pstrTokenOTP, pstrOtp, pbBlob,
				pbBlob.length, plOTPFormat, plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return pbReturn;
	}

	/**
	 * Uses OTP format 0.
	 */
	public byte[] resyncOATHBlobOTP(String pstrUser, String pstrTokenOTP, String pstrOtp, byte[] pbBlob)
			throws TacException {
		return resyncOATHBlobOTP(pstrUser, pstrTokenOTP, pstrOtp, pbBlob, 0);
	}

	/**
	 * Uses options 0.
	 */
	public void SPBActivateCertificate(String pstrName, byte plSeqCert, String pstrCNPJ) throws TacException {
		SPBActivateCertificate(pstrName, plSeqCert, pstrCNPJ, 0);
	}

	public void SPBActivateCertificate(String pstrName, byte plSeqCert, String pstrCNPJ, int plOpt)
			throws TacException {
		// Group name is "<two-digit sequence>@<CNPJ>"
		String pstrSeqCert = ("00" + plSeqCert).substring(("00" + plSeqCert).length() - 2);
		String pstrGroupName = pstrSeqCert + "@" + pstrCNPJ;

		int plStatus = this.m_ndFence.J_DSPBActivateCertificate(m_hSession, pstrGroupName, pstrName, plOpt);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Validates the input before building the subject: the name must be non-blank, the CNPJ
	 * exactly 8 characters after trim, the root non-blank, and the sequence 1 to 999. Checks use
	 * trimmed values, but the subject uses them as given.
	 */
	public byte[] SPBGenerateCSR(String pstrName, String pstrCNPJ, String pstrCNPJRaiz, String pstrSequence,
			int plSeqCert, boolean pbPersonalType, String pstrLocation, String pstrUF) throws TacException {
		if ((pstrName == null) || (pstrName.trim().length() == 0)) {
			throw new IllegalArgumentException("Nome da entidade é obrigatória");
		}

		if ((pstrCNPJ == null) || (pstrCNPJ.trim().length() != 8)) {
			throw new IllegalArgumentException("ISPB da entidade é obrigatória");
		}

		if ((pstrCNPJRaiz == null) || (pstrCNPJRaiz.trim().length() == 0)) {
			throw new IllegalArgumentException("SISBACEN da entidade é obrigatória");
		}

		if ((plSeqCert <= 0) || (plSeqCert > 999)) {
			throw new IllegalArgumentException("Sequencial do certificado é obrigatório");
		}

		String pstrSeqCert = pbPersonalType ? "P" : "T";
		// Prefixes P or T and pads to three digits: personal 7 gives "P007", non-personal 42 gives
		// "T042".
		pstrSeqCert = pstrSeqCert + ("000" + plSeqCert).substring(("000" + plSeqCert).length() - 3);

		String pstrSubject = "/C=BR/O=ICP-Brasil/OU=ISPB-" + pstrCNPJ + "/OU=SISBACEN-" + pstrCNPJRaiz + "/CN=" + pstrName
				+ " " + pstrSeqCert;
		// L and S are appended only when their values are non-null; empty strings are still
		// appended.
		if (pstrLocation != null) {
			pstrSubject = pstrSubject + "/L=" + pstrLocation;
		}

		if (pstrUF != null) {
			pstrSubject = pstrSubject + "/S=" + pstrUF;
		}

		return SPBGenerateCSR(pstrSequence, pstrSubject);
	}

	/**
	 * Sends the subject to the native CSR generator with the fixed arguments shown, and returns
	 * the CSR bytes.
	 */
	public byte[] SPBGenerateCSR(String pstrSequence, String pstrSubject) throws TacException {
		int[] plStatus = new int[1];

		byte[] csr = this.m_ndFence.J_DSPBGenerateCSR(m_hSession, pstrSequence, (byte) 0,
				pstrSubject, 2, 0, plStatus);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return csr;
	}

	/**
	 * Same native shape as SPBGenerateCSR, except the key size comes from the caller.
	 */
	public byte[] generatePKCS10CSR(String pstrSequence, String pstrSubject, int plKeySize) throws TacException {
		int[] plStatus = new int[1];

		byte[] csr = this.m_ndFence.J_DGeneratePKCS10CSR(m_hSession, pstrSequence, (byte) 0,
				pstrSubject, plKeySize, 0, plStatus);
		if (plStatus[0] != 0) {
			throw new TacException(plStatus[0]);
		}
		return csr;
	}

	/**
	 * Defaults to the non-personal type.
	 */
	public void SPBImportCertificate(String pstrSequence, byte[] pbCertificate) throws TacException {
		SPBImportCertificate(pstrSequence, pbCertificate, false);
	}

	/**
	 * Uses options 0.
	 */
	public void SPBImportCertificate(String pstrSequence, byte[] pbCertificate, boolean pbPersonalType)
			throws TacException {
		SPBImportCertificate(pstrSequence, pbCertificate, pbPersonalType, 0);
	}

	/**
	 * Personal type is sent as byte 1 and non-personal as 0.
	 */
	public void SPBImportCertificate(String pstrSequence, byte[] pbCertificate, boolean pbPersonalType, int plOpt)
			throws TacException {
		int plCertificateLength = pbCertificate.length;
		int plStatus = this.m_ndFence.J_DSPBImportCertificate(m_hSession, (byte) (pbPersonalType ? 1 : 0), null,
				pbCertificate, plCertificateLength, pstrSequence, plOpt);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Here pbPersonalType true is sent as byte 0 and false as 1.
	 */
	public void SPBImportPKCS12(String pstrSequence, String pstrPassword, String pstrFileName, boolean pbPersonalType,
			int plOpt) throws TacException {
		int plStatus = this.m_ndFence.J_DSPBImportPKCS12(m_hSession, (byte) (pbPersonalType ? 0 : 1), null,
				pstrSequence, pstrPassword, pstrFileName, plOpt);
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Returns the certificate bytes stored under pstrSequence.
	 */
	public byte[] SPBGetCertificate(String pstrSequence) throws TacException
	

	{
		int[] plStatus = new int[1];
		byte[] pbCertificate = this.m_ndFence.J_DSPBGetCertificate(m_hSession, pstrSequence, 0, plStatus);
		if (plStatus[0] != 0)
			throw new TacException(plStatus[0]);
		return pbCertificate;
	}

	/**
	 * Defaults Signer to false.
	 */
	public byte[] SPBDecode(String GroupCertName, String UserKeyName, byte[] Input, boolean PadCompare,
			boolean AlgCompare) throws TacSPBException, IOException {
		return SPBDecode(GroupCertName, UserKeyName, Input, PadCompare, AlgCompare, false);
	}

	/**
	 * Passes 1 as KeyBitsSize.
	 */
	public byte[] SPBDecode(String GroupCertName, String UserKeyName, byte[] Input, boolean PadCompare,
			boolean AlgCompare, boolean Signer) throws TacSPBException, IOException {
		return SPBDecode(GroupCertName, UserKeyName, Input, PadCompare, AlgCompare, Signer, 1);
	}

	/**
	 * Init receives the header, the flag bytes and the body length. The body is then decoded chunk
	 * by chunk, and the plaintext chunks are appended to a stream. Inputs shorter than the header
	 * make arraycopy throw.
	 */
	public byte[] SPBDecode(String GroupCertName, String UserKeyName, byte[] Input, boolean PadCompare,
			boolean AlgCompare, boolean Signer, int KeyBitsSize) throws TacSPBException, IOException {
		byte[] hKey = new byte[8];
		
		// The input starts with a 588-byte SPB header
		int headerSize = TacNDJavaLib.ND_SPB_MSG_HEADER_V2_LEN;
		int plInputLen = Input.length - headerSize;
		byte[] pbHeader = new byte[headerSize];
		// Packs the two flags into one byte: pad compare adds 1 and signer adds 2, so both give 3.
		byte APadCompare = (byte) ((PadCompare ? 1 : 0) + (Signer ? 2 : 0));
		byte AAlgCompare = (byte) (AlgCompare ? 1 : 0);

		System.arraycopy(Input, 0, pbHeader, 0, headerSize);

		int plStatus = this.m_ndFence.J_DSPBDecodeInit(this.m_hSession, GroupCertName, UserKeyName, pbHeader,
				pbHeader.length, APadCompare, AAlgCompare, plInputLen, hKey, KeyBitsSize);

		if (plStatus != 0) {
			throw new TacSPBException(plStatus);
		}

		// The body is decoded in chunks of at most 32768 bytes
		int plInputLen2 = plInputLen > TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG ? TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG : plInputLen;
		byte[] mInput = new byte[plInputLen2];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] pbChunk = null;
		int iCount = 0;
		int[] plOutputLen = new int[1];

		// With a 70000-byte body the chunks are 32768, 32768 and 4464. An empty body runs the loop
		// once with a 0-byte chunk and then exits.
		int iStatus = 0;
		do {
			System.arraycopy(Input, iCount + headerSize, mInput, 0, plInputLen2);
			pbChunk = this.m_ndFence.J_DSPBDecodeCont(hKey, mInput, plInputLen2, plOutputLen);

			// The second output slot of J_DSPBDecodeCont is read as a status, and any nonzero
			// value stops the loop.
			iStatus = plOutputLen[0];
			if (iStatus != 0) {
				break;
			}
			iCount += plInputLen2;
			output.write(pbChunk);
			plInputLen2 = plInputLen - iCount > TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG ? TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG : plInputLen - iCount;
		} while (plInputLen > iCount);

		// A chunk failure throws here, before J_DSPBDecodeEnd is reached.
		if (iStatus != 0) {
			throw new TacSPBException(iStatus);
		}

		// Called only after every chunk decoded; a nonzero result still throws even though the
		// plaintext was collected.
		int rStatus = this.m_ndFence.J_DSPBDecodeEnd(hKey);
		if (rStatus != 0) {
			throw new TacSPBException(rStatus);
		}

		return output.toByteArray();
	}

	/**
	 * Passes PadCompare and AlgCompare as false.
	 */
	public byte[] SPBDecode(String PackageId, String pstrRsaGroupCert, byte[] pbSymmetricCipher) throws TacException, IOException 
	

	{
		return SPBDecode(PackageId, pstrRsaGroupCert, pbSymmetricCipher, false, false);
	}

	/**
	 * Uses options 0.
	 */
	public byte[] SPBEncode(String pstrFile, String pstrCertificateEntry, byte[] pbSymmetricCipher, byte plP_IsCTR)
			throws TacException {
		return SPBEncode(pstrFile, pstrCertificateEntry, pbSymmetricCipher, plP_IsCTR, 0);
	}

	/**
	 * Init gets the total length; the chunks are then encoded after a reserved header area. After
	 * EncodeEnd returns the header it is copied to the front, and the buffer is trimmed to header
	 * plus encoded bytes.
	 */
	public byte[] SPBEncode(String pstrFile, String pstrCertificateEntry, byte[] pbSymmetricCipher, byte plP_IsCTR,
			int plOpt) throws TacException {
		byte[] hKey = new byte[8];
		byte pbOutputBuffer = 0;
		int plDataLen = 0;
		// The byte length of the data to encode is also the size sent to J_DSPBEncodeInit.
		plDataLen = pbSymmetricCipher.length;
		// When both the file and the certificate entry are null or empty, plOpt is forced to 1
		// whatever the caller passed.
		if (((pstrFile == null) || (pstrFile.length() == 0))
				&& ((pstrCertificateEntry == null) || (pstrCertificateEntry.length() == 0))) {
			plOpt = 1;
		}
		int plStatus = this.m_ndFence.J_DSPBEncodeInit(this.m_hSession, pstrFile, pstrCertificateEntry, plDataLen,
				pbOutputBuffer, plP_IsCTR, hKey, plOpt);
		if (plStatus != 0) {
			throw new TacException(plStatus);
		}

		// Output layout: 588-byte header, then the encoded body
		byte[] pbOutput = new byte[TacNDJavaLib.ND_SPB_MSG_HEADER_V2_LEN + plDataLen + 16];
		int iCount = 0;
		// The chunk size is capped at ND_SPB_MAX_NOTIFY_DATA_SEG; 40000 bytes go as 32768 then
		// 7232. pbChunk is sized from the first chunk and reused.
		int plInputLen = pbSymmetricCipher.length > TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG ? TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG : pbSymmetricCipher.length;
		int[] plOutputLen = new int[1];
		// plOutputLen[0] goes in as the capacity of pbChunk and comes back as the number of
		// bytes written for the chunk.
		plOutputLen[0] = (plInputLen + 16);

		byte[] pbChunk = new byte[plOutputLen[0]];
		// Body output starts after the header, because the header only exists once J_DSPBEncodeEnd
		// runs.
		int iCount2 = TacNDJavaLib.ND_SPB_MSG_HEADER_V2_LEN;
		int iStatus = 0;
		byte[] pbEncData;
		do {
			pbEncData = new byte[plInputLen];
			System.arraycopy(pbSymmetricCipher, iCount, pbEncData, 0, plInputLen);
			// Resets the capacity on every pass, because the previous call overwrote it with the
			// bytes written.
			plOutputLen[0] = pbChunk.length;
			iStatus = this.m_ndFence.J_DSPBEncodeCont(hKey, pbEncData, plInputLen, pbChunk, plOutputLen);
			if (iStatus != 0) {
				break;
			}
			System.arraycopy(pbChunk, 0, pbOutput, iCount2, plOutputLen[0]);
			iCount2 += plOutputLen[0];
			iCount += plInputLen;
			plInputLen = pbSymmetricCipher.length - iCount > TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG ? TacNDJavaLib.ND_SPB_MAX_NOTIFY_DATA_SEG : pbSymmetricCipher.length - iCount;
		} while (iCount < pbSymmetricCipher.length);

		if (iStatus != 0) {
			throw new TacException(iStatus);
		}

		// A fresh buffer of header size receives the final header.
		pbChunk = new byte[TacNDJavaLib.ND_SPB_MSG_HEADER_V2_LEN];
		plOutputLen = new int[1];
		plOutputLen[0] = TacNDJavaLib.ND_SPB_MSG_HEADER_V2_LEN;

		int encodeStatus = this.m_ndFence.J_DSPBEncodeEnd(hKey, pbChunk, plOutputLen);
		if (encodeStatus != 0) {
			throw new TacException(encodeStatus);
		}
		System.arraycopy(pbChunk, 0, pbOutput, 0, plOutputLen[0]);
		// Drops the unused tail; for example, a 100-byte input encoded to 112 bytes returns 588 +
		// 112 = 700 bytes.
		return copyOfRange(pbOutput, iCount2);
	}

	/**
	 * Reads the named file object in the session and returns its bytes.
	 */
	public byte[] readObject(String pstrFilePath) throws TacException

	{
		int[] plStatus = new int[1];
		byte[] data = this.m_ndFence.J_DReadFile(m_hSession, pstrFilePath, plStatus);
		if (0 != plStatus[0])
			throw new TacException(plStatus[0]);
		return data;
	}

	/**
	 * Writes all of pbData; the length comes from the array.
	 */
	public void writeObject(String pstrFilePath, byte[] pbData) throws TacException

	{
		int plStatus = this.m_ndFence.J_DWriteFile(m_hSession, pstrFilePath, pbData.length, pbData);
		if (0 != plStatus)
			throw new TacException(plStatus);
	}

	/**
	 * Same native lookup as getUserKey with options 0, but it throws without a message text.
	 */
	private byte[] getKeyHandle(String pstrKeyName) throws TacException {
		byte[] hKey = new byte[8];
		int plStatus = this.m_ndFence.J_DGetUserKey(m_hSession, pstrKeyName, 0, hKey);
		if (plStatus != 0)
			throw new TacException(plStatus);
		return hKey;
	}

	/**
	 * Fills a new 8-byte handle from the offline lookup; the caller owns it.
	 */
	private byte[] getKeyHandleOffline(String pstrName, int plOptions, boolean pbEnableGroupCache, byte[] pbDeviceId,
			int plDeviceIdLen, int plFlags) throws TacException {
		byte[] hKey = new byte[8];
		int plStatus = this.m_ndFence.J_DGetUserKeyOffline(m_hSession, pstrName, plOptions, pbEnableGroupCache,
				pbDeviceId, plDeviceIdLen, plFlags, hKey);
		if (plStatus != 0)
			throw new TacException(plStatus);
		return hKey;
	}

	/**
	 * An empty IV is skipped; the status stays 0 and nothing is set.
	 */
	private void setIv(byte[] hKey, byte[] pbIv) throws TacException {
		int plStatus = 0;
		if (pbIv.length != 0) {
			plStatus = this.m_ndFence.J_DSetKeyParam(hKey, TacNDJavaLib.DKP_IV, pbIv, pbIv.length, 0, false, null, 0);
		}
		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Sets DKP_MODE from the integer value; it does not check that the value is valid.
	 */
	private void setMode(byte[] hKey, int plP_IsCTR) throws TacException {
		int plStatus = 0;
		plStatus = this.m_ndFence.J_DSetKeyParam(hKey, TacNDJavaLib.DKP_MODE, null, 0, plP_IsCTR, false, null, 0);

		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Sets DKP_PADDING; encrypt and decrypt call this before setMode.
	 */
	private void setPadding(byte[] hKey, int plPaddingMode) throws TacException {
		int plStatus = 0;
		plStatus = this.m_ndFence.J_DSetKeyParam(hKey, TacNDJavaLib.DKP_PADDING, null, 0, plPaddingMode, false, null, 0);

		if (plStatus != 0)
			throw new TacException(plStatus);
	}

	/**
	 * Returns the first range bytes; a range larger than the source makes System.arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	private static byte[] copyOfRange(byte[] srcArr, int range) {
		byte[] disArr = new byte[range];
		System.arraycopy(srcArr, 0, disArr, 0, range);
		return disArr;
	}
}
