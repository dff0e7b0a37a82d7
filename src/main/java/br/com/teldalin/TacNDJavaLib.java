/*
 * Gives Java code access to the TacNDJavaLib native library through one class that holds a large
 * table of int, byte and long constants and a list of native method declarations whose bodies live
 * in that library. The constants are status codes, algorithm and object ids, bit flags and buffer
 * lengths, and callers pass them as the int and byte arguments of the native methods. Most methods
 * take a caller-held byte[] session. Methods that return a String, String[] or byte[] also take an
 * int[] argument, which can carry a value back because Java passes arrays by reference. The three
 * open-session methods are synchronized on the instance and the rest are not.
 */
package br.com.teldalin;

/**
 * JNI wrapper for the TacNDJavaLib native library.
 */
public class TacNDJavaLib {
	
	/**
	 * Java-side version string returned by J_DGetJNIJarVersion. It is private and assigned only
	 * here, so every instance reports the same text. That text comes from a different source than
	 * the native J_DGetJNIVersion, and nothing in the class compares the two.
	 */
	private String 		m_strJNIVersion					=	"3.2.7.0";  
	/*
	 ***********************************************************************************************
	 * DEFINITION TYPES USED BY WRAPPER
	 ***********************************************************************************************
	 */
	
	//Error Codes
	public static final int SOCKET_FAILED 			= 	(-10);
	/**
	 * Socket-layer failures are negative and run from -10 to -17 in this group. A returned int in
	 * that range comes from the connection layer and not from the module; for example, -12 reads
	 * as CONNECT_FAILED.
	 */
	public static final int GETHOSTNAME_FAILED 		= 	(-11);
	public static final int CONNECT_FAILED 			= 	(-12);
	public static final int SEND_FAILED 			= 	(-13);
	public static final int RECV_FAILED 			= 	(-14);
	public static final int INVALID_PACKAGE_SIZE 	= 	(-15);
	public static final int SETSOCKOPT_FAILED 		= 	(-16);
	public static final int GETSOCKOPT_FAILED 		= 	(-17);
	/**
	 * The D_-prefixed set repeats the unprefixed values one for one (D_SOCKET_FAILED and
	 * SOCKET_FAILED are both -10), so a returned int matches under either name. Only
	 * D_ALL_LOAD_BALANCE_HSM_FAILED (-18) has no unprefixed twin.
	 */
	public static final int D_SOCKET_FAILED 		= 	(-10);
	public static final int D_GETHOSTNAME_FAILED 	= 	(-11);
	public static final int D_CONNECT_FAILED 		= 	(-12);
	public static final int D_SEND_FAILED 			= 	(-13);
	public static final int D_RECV_FAILED 			= 	(-14);
	public static final int D_INVALID_PACKAGE_SIZE 	= 	(-15);
	public static final int D_SETSOCKOPT_FAILED 	= 	(-16);
	public static final int D_GETSOCKOPT_FAILED 	= 	(-17);
	public static final int D_ALL_LOAD_BALANCE_HSM_FAILED = (-18);
	
	//SSL Error Codes
	public static final int SSL_CTX_NEW_FAILED 		= 	1;
	public static final int SSL_NEW_FAILED 			= 	2;
	public static final int SSL_CONNECT_FAILED 		= 	3;
	/**
	 * D_SSL_* mirror SSL_* with the same 1, 2 and 3. These small positive ints are reused
	 * elsewhere in the class for unrelated ids: SS_ANONYMOUS and ALG_MD5 are also 1. A value must
	 * therefore be read against the method that produced it and not looked up across every
	 * constant.
	 */
	public static final int D_SSL_CTX_NEW_FAILED 	= 	1;
	public static final int D_SSL_NEW_FAILED 		= 	2;
	public static final int D_SSL_CONNECT_FAILED 	= 	3;
	
	//General Error Codes
	public static final int D_WSASTARTUP 			= 	(2001);
	public static final int D_MEMORY_ALLOC 			= 	(2002); 
	/**
	 * General library codes run from 1001 to 1058, with their own groups at 2001-2002 and
	 * 3001-3003. Dividing by 1000 splits these families cleanly, for example 1030 / 1000 = 1 and
	 * 2002 / 1000 = 2.
	 */
	public static final int D_INVALID_PARAM 		= 	(1001);
	public static final int D_INVALID_TYPE 			= 	(1002);
	public static final int D_INVALID_STATE 		= 	(1003);
	public static final int D_LOGGING_NOT_STARTED 	= 	(1004);
	public static final int D_MORE_DATA 			= 	(1005);
	public static final int D_INVALID_RESPONSE 		= 	(1006);
	public static final int D_INVALID_CONTEXT 		= 	(1007);
	public static final int D_KEY_GEN_ERROR 		= 	(1008);
	public static final int D_KEY_DEL_ERROR 		= 	(1009);
	public static final int D_KEY_NOT_EXISTS 		= 	(1010);
	public static final int D_INVALID_DATA_LENGTH 	= 	(1011);
	public static final int D_INVALID_KEY_ALG 		= 	(1012);
	public static final int D_INVALID_PADDING 		= 	(1013);
	public static final int D_INVALID_KEY 			= 	(1014);
	public static final int D_BAD_DATA 				= 	(1015);
	public static final int D_INVALID_PUBKEY 		= 	(1016);
	public static final int D_INVALID_ALG_ID 		= 	(1017);
	public static final int D_INVALID_HASH 			= 	(1018);
	public static final int D_INIT_HASH_FAILED 		= 	(1019);
	public static final int D_INVALID_HASH_STATE 	= 	(1020);
	public static final int D_END_HASH_FAILED 		= 	(1021);
	public static final int D_GET_INFO_ERROR 		= 	(1022);
	public static final int D_INVALID_PIN_LEN 		= 	(1023);
	public static final int D_OPEN_FILE_FAILED 		= 	(1025);
	public static final int D_BACKUP_FAILED 		= 	(1026);
	public static final int D_RESTORE_FAILED 		= 	(1027);
	public static final int D_INVALID_CALLBACK 		= 	(1028);
	public static final int D_NOT_IMPLEMENTED 		= 	(1029);
	public static final int D_AUTH_FAILED 			= 	(1030);
	public static final int D_INVALID_CLEAR_OP 		= 	(1031);
	public static final int D_CHANGE_PWD_ERROR 		= 	(1032);
	public static final int D_PWD_SIZE_ERROR 		= 	(1033);
	public static final int D_IMPORT_KEY_ERROR 		= 	(1034);
	public static final int D_INVALID_KEY_ID 		= 	(1035);
	public static final int D_INVALID_FLAG 			= 	(1036);
	public static final int D_INVALID_SIGNATURE 	= 	(1037);
	public static final int D_INVALID_PUB_KEY 		= 	(1038);
	public static final int D_INVALID_KEY_STATE 	= 	(1039);
	public static final int D_CREATE_USER_ERROR 	= 	(1040);
	public static final int D_NO_MORE_OBJECT 		= 	(1041);
	public static final int D_PUT_ENV_VAR_FAILED 	= 	(1042);
	public static final int D_INVALID_FILE_SIZE 	= 	(1043);
	public static final int D_INVALID_TEXT_SIZE 	= 	(1044);
	public static final int D_FILE_ACCESS_ERROR 	= 	(1045);
	public static final int D_INVALID_COUNTER 		= 	(1046);
	public static final int D_INVALID_MODE 			= 	(1047);
	public static final int D_INVALID_STRUCT_ID 	= 	(1048);
	public static final int D_INVALID_IP_ADDRESS 	= 	(1049);
	public static final int D_GET_PEER_IP_ERROR 	= 	(1050);
	public static final int D_CERTIFICATE_PARSE_FAILED = (1051);
	public static final int D_INVALID_KEY_PART_1 	= 	(1052);
	public static final int D_INVALID_KEY_PART_2 	= 	(1053);
	public static final int D_INVALID_KEY_PART_3 	= 	(1054);
	public static final int D_VERIFY_DAC_FAILED 	= 	(1055);
	public static final int D_DEPRECATED 			= 	(1056);
	public static final int D_NO_MATCHING_KEY_FOUND = 	(1057);
	public static final int D_CALLBACK_ERROR 		= 	(1058);
	/**
	 * The 3001-3003 group stands apart from the 1000s, so a switch over returned codes needs its
	 * own cases for these three.
	 */
	public static final int D_KEEP_ALIVE_ERROR 		= 	(3001);
	public static final int D_RECEIVE_LOG_ERROR 	= 	(3002);
	public static final int D_ERROR_NOTIFY 			= 	(3003);
																													
	//Error codes received from hard crypto module.
	public static final int D_ERR_UNKNOWN 				=	(5000); 
	/**
	 * Module-reported codes start at 5000 with D_ERR_UNKNOWN. The list is not in ascending order:
	 * the 5500-5595 block appears before 5100-5402. A search for a value has to cover the whole
	 * list and cannot stop at the first larger number.
	 */
	public static final int D_ERR_NET_FAIL 				= 	(5001); 
	public static final int D_ERR_ACCESS_DENIED 		= 	(5002); 
	public static final int D_ERR_CANNOT_CREATE_OBJ 	= 	(5003); 
	public static final int D_ERR_CANNOT_OPEN_OBJ 		= 	(5004); 
	public static final int D_ERR_CANNOT_DEL_OBJ 		= 	(5005); 
	public static final int D_ERR_CANNOT_ALLOC_RES 		= 	(5006); 
	public static final int D_ERR_INVALID_CTX 			= 	(5007); 
	public static final int D_ERR_INVALID_OPERATION 	= 	(5008); 
	public static final int D_ERR_INVALID_KEY 			= 	(5009);
	public static final int D_ERR_NO_TLS_USED 			= 	(5010); 
	public static final int D_ERR_CANNOT_CHANGE_PWD 	= 	(5011); 
	public static final int D_ERR_OBJ_NOT_EXPORTABLE 	= 	(5012); 
	public static final int D_ERR_USR_ALREADY_EXISTS 	= 	(5013); 
	public static final int D_ERR_INVALID_USR_NAME 		= 	(5014); 
	public static final int D_ERR_CANNOT_CREATE_USR 	= 	(5015); 
	public static final int D_ERR_NO_MORE_LOG_SLOTS 	= 	(5016); 
	public static final int D_ERR_CANNOT_DELETE_USR 	= 	(5017); 
	public static final int D_ERR_CANNOT_DELETE_MASTER 	= 	(5018); 
	public static final int D_ERR_NOT_IMPLEMENTED 		= 	(5019); 
	public static final int D_ERR_USR_NOT_FOUND 		= 	(5020); 
	public static final int D_ERR_INVALID_PAYLOAD 		= 	(5021); 
	public static final int D_ERR_OBJ_ALREADY_EXISTS 	= 	(5022);
	public static final int D_ERR_INVALID_OBJ_NAME 		= 	(5023); 
	public static final int D_ERR_OBJ_IN_USE 			= 	(5024); 
	public static final int D_ERR_CANNOT_WRITE_BACKUP_BLOB = (5025); 
	public static final int D_ERR_CANNOT_OPEN_BACKUP_BLOB = (5026);
	public static final int D_ERR_CANNOT_RESTORE_BACKUP_BLOB = (5027);
	public static final int D_ERR_INVALID_BACKUP_PIN_OR_LEN = (5028);
	public static final int D_ERR_INVALID_XML_SIGNATURE = (5029); 
	public static final int D_ERR_INVALID_CERTIFICATE 	= 	(5030); 
	public static final int D_ERR_VERIFY_XML_FAILED 	= 	(5031); 
	public static final int D_ERR_INVALID_XML 			= 	(5032); 
	public static final int D_ERR_SIGN_XML_FAILED 		= 	(5033); 
	public static final int D_ERR_UPACK_VERIFY_FAILED 	= 	(5034); 
	public static final int D_ERR_CANNOT_TRUNCATE_LOG 	= 	(5035);
	public static final int D_ERR_CANNOT_BACKUP_OLD_LOG = 	(5036); 
	public static final int D_ERR_CERTIFICATE_EXPIRED 	= 	(5037); 
	public static final int D_ERR_CERTIFICATE_FAILED 	= 	(5038); 
	public static final int D_ERR_CERTIFICATE_NOT_FOUND = 	(5039); 
	public static final int D_ERR_CERTIFICATE_REVOKED 	= 	(5040); 
	public static final int D_ERR_CERTIFICATE_ISSUER_FAILED = 	(5041);
	public static final int D_ERR_CERTIFICATE_NOT_YET_VALID = 	(5042); 
	public static final int D_ERR_CERT_EXPIRED_SIGN_VALID = 	(5043); 
	public static final int D_ERR_CRL_EXPIRED 			= 	(5044); 
	public static final int D_ERR_INVALID_CRL_SIGN 		= 	(5045); 
	public static final int D_ERR_CRL_CERT_MISMATCH 	= 	(5046); 
	public static final int D_ERR_CERT_REVOKED 			= 	(5047); 
	public static final int D_ERR_ACCESS_DENIED_NO_TOKEN = 	(5048); 
	public static final int D_ERR_ACCESS_DENIED_TOKEN_NEEDED = (5049); 
	public static final int D_ERR_CERT_REVOKED_CRL_VAL_UNUSED = (5050);
	public static final int D_ERR_CERT_VALID_CRL_VAL_UNUSED = 	(5051);
	public static final int D_ERR_CANNOT_PARSE_XML 		= 	(5052); 
	public static final int D_ERR_CANNOT_CREATE_XML_SIG_TEMPL = (5053);
	public static final int D_ERR_CANNOT_ADD_XML_SIG_TEMPL_REF = (5054);
	public static final int D_ERR_CANNOT_ADD_XML_SIG_TEMPL_TRANS = (5055);
	public static final int D_ERR_CANNOT_ADD_XML_SIG_KEY_INFO = (5056);
	public static final int D_ERR_CANNOT_ADD_XML_SIG_KEY_CERT = (5057);
	public static final int D_ERR_CANNOT_ALLOC_XML_SIG_CTX = (5058);
	public static final int D_ERR_CANNOT_PARSE_DER_PRIV_KEY = (5059);
	public static final int D_ERR_XML_CANNOT_LOAD_PRIV_KEY = (5060);
	public static final int D_ERR_XML_CANNOT_LOAD_CERT = 	(5061); 
	public static final int D_ERR_XML_CANNOT_CREATE_KEY_MNG = (5062);
	public static final int D_ERR_XML_CANNOT_INIT_KEY_MNG = 	(5063); 
	public static final int D_ERR_XML_CANNOT_LOAD_TRUSTED_CERTS = (5064);
	public static final int D_ERR_XML_SIG_NODE_NOT_FOUND = 	(5065); 
	public static final int D_ERR_XML_CERT_NODE_NOT_FOUND = (5066);
	public static final int D_ERR_XML_CANNOT_DECODE_CERT_NODE = (5067);
	public static final int D_ERR_CANNOT_PARSE_DER_CERT = (5068);
	public static final int D_ERR_CANNOT_DECODE_XML_COMPRESS = (5069);
	public static final int D_ERR_INVALID_CERTIFICATE_NULL_RES = (5070);
	public static final int D_ERR_CANNOT_RECREATE_MASTER = 	(5071); 
	public static final int D_ERR_CANNOT_CREATE_USR_STORAGE1 = (5072);
	public static final int D_ERR_CANNOT_CREATE_USR_STORAGE2 = (5073);
	public static final int D_ERR_CANNOT_CREATE_USR_DEFAULT_ACL = (5074);
	public static final int D_ERR_CANNOT_ALLOC_CTX = (5075);
	public static final int D_ERR_CANNOT_LOAD_PRIV_KEY = (5076);
	public static final int D_ERR_CANNOT_DECODE_PUB_KEY = (5077);
	public static final int D_ERR_CANNOT_GENERATE_RND_DATA = (5078);
	public static final int D_ERR_CACHE_LAYER_EXHAUSTED = (5079);
	public static final int D_ERR_RSA_POWER_SIGN_FAILED = (5080);
	/**
	 * The 5500 block starts here and continues up to 5595. Its values do not collide with the
	 * 5000-5080 run above or with the 5100-5402 run below.
	 */
	public static final int D_ERR_CANNOT_SL_BE_CHECK_OBJ = (5500);
	public static final int D_ERR_CANNOT_WRITE_AUTH_INFO_OBJ = (5501);
	public static final int D_ERR_CANNOT_GEN_RSA_KEY = (5502);
	public static final int D_ERR_CANNOT_GEN_ECC_CURVE = (5503);
	public static final int D_ERR_CANNOT_GEN_ECC_KEY = (5504);
	public static final int D_ERR_CANNOT_GEN_ECC_DER = (5505);
	public static final int D_ERR_CANNOT_GEN_ECC_DER_KEY = (5506);
	public static final int D_ERR_CANNOT_CREATE_UNKNOWN_OBJ = (5507);
	public static final int D_ERR_CANNOT_WRITE_FIPS_MODE = (5508);
	public static final int D_ERR_CANNOT_WRITE_LOGIN_BLOCK_INFO = (5509);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_OBJ = (5510);
	public static final int D_ERR_CANNOT_CREATE_LIVE_SYNC_OBJ = (5511);
	public static final int D_ERR_CANNOT_OPEN_LOG = (5512);
	public static final int D_ERR_COULD_NOT_OPEN_OBJ = (5513);
	public static final int D_ERR_CANNOT_EXPORT_RAW_OBJ = (5514);
	public static final int D_ERR_CANNOT_RENAME_OBJ = (5515);
	public static final int D_ERR_REPLICATION_CANNOT_OPEN_OBJ = (5516);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_IMG = (5517);
	public static final int D_ERR_CANNOT_LOAD_LIVE_SYNC_IMG = (5518);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_DEL_USR = (5519);
	public static final int D_ERR_CANNOT_DEL_LIVE_SYNC_USR = (5520);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_DEL_CONFIG = (5521);
	public static final int D_ERR_CANNOT_DEL_LIVE_SYNC_CONFIG = (5522);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_CONFIG = (5523);
	public static final int D_ERR_CANNOT_CREATE_LIVE_SYNC_CONFIG = (5524);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_USER = (5525);
	public static final int D_ERR_CANNOT_CREATE_LIVE_SYNC_USER = (5526);
	public static final int D_ERR_CANNOT_SETUP_LIVE_SYNC_ACL = (5527);
	public static final int D_ERR_CANNOT_CREATE_LIVE_SYNC_ACL = (5528); 
	public static final int D_ERR_CANNOT_DEL_AUTH_INFO_OBJ = (5529);
	public static final int D_ERR_INVALID_KEY_NULL_RES = (5530);
	public static final int D_ERR_INVALID_MSG_NULL_RES = (5531);
	public static final int D_ERR_CANNOT_GEN_SYM_KEY = (5532);
	public static final int D_ERR_CANNOT_SETUP_USR_AUTH_INFO = (5533);
	public static final int D_ERR_CANNOT_BIND_USR_AUTH_INFO = (5534);
	public static final int D_ERR_CANNOT_GET_CERT_SN = (5535); 
	public static final int D_ERR_CANNOT_GET_CERT_ISPB = (5536);
	/**
	 * This differs from D_INVALID_HASH (1018). Similar stems in the D_ and D_ERR_ families carry
	 * different numbers, as do D_ERR_INVALID_SIGNATURE 5107 against D_INVALID_SIGNATURE 1037, so
	 * compare against the exact constant and not the name stem.
	 */
	public static final int D_ERR_INVALID_HASH = (5537);
	public static final int D_ERR_INVALID_SIG_LEN = (5538);
	public static final int D_ERR_INVALID_PUBKEY_LEN = (5539); 
	public static final int D_ERR_INVALID_PSKC_XML = (5540);
	public static final int D_ERR_CANNOT_FIND_PSKC_XML_NODE = (5541);
	public static final int D_ERR_CANNOT_FIND_PSKC_XML_ATTR = (5542); 
	public static final int D_ERR_INVALID_PSKC_KEY_DERIVATION = (5543); 
	public static final int D_ERR_INVALID_PSKC_KEY_DERIVATION_IT = (5544);
	public static final int D_ERR_INVALID_PSKC_KEY_DERIVATION_LEN = (5545);
	public static final int D_ERR_INVALID_PSKC_KEY_DERIVATION_SALT_LEN = (5546);
	public static final int D_ERR_PSKC_KEY_DERIVATION_FAILED = (5547); 
	public static final int D_ERR_INVALID_PSKC_KEY_ALG = (5548);
	public static final int D_ERR_INVALID_PSKC_KEY_METHOD = (5549);
	public static final int D_ERR_INVALID_OATH_EPOCH = (5550); 
	public static final int D_ERR_INVALID_OATH_TIMESTEP = (5551);
	public static final int D_ERR_INVALID_OATH_DRIFT = (5552);
	public static final int D_ERR_INVALID_PSKC_SECRET_LEN = (5553); 
	public static final int D_ERR_UNKNOWN_PADDING_TYPE = (5554);
	public static final int D_ERR_DATA_TOO_LARGE_FOR_MODULUS = (5555); 
	public static final int D_ERR_DATA_GREATER_THAN_MODULUS_LEN = (5556); 
	public static final int D_ERR_PADDING_CHECK_FAILED = (5557);
	public static final int D_ERR_DATA_TOO_LARGE_FOR_KEY_SIZE = (5558);
	public static final int D_ERR_DATA_TOO_SMALL_FOR_KEY_SIZE = (5559);
	public static final int D_ERR_INVALID_TYPE1_PADDING = (5560);
	public static final int D_ERR_INVALID_TYPE2_PADDING = (5561);
	public static final int D_ERR_BAD_FIXED_HDR_PADDING = (5562);
	public static final int D_ERR_MISSING_NULL_PADDING = (5563);
	public static final int D_ERR_BAD_PAD_BYTE_COUNT = (5564);
	public static final int D_ERR_DATA_TOO_LARGE_FOR_PADDING = (5565); 
	public static final int D_ERR_BN_NO_INVERSE = (5566); 
	public static final int D_ERR_STATIC_BN_CANNOT_EXPAND = (5567);
	public static final int D_ERR_BN_IS_NOT_PRIME = (5568);
	public static final int D_ERR_TOO_MANY_BN_ITERATIONS = (5569);
	public static final int D_ERR_BN_IS_NOT_A_SQUARE = (5570);
	public static final int D_ERR_BN_DIV_BY_ZERO = (5571); 
	public static final int D_ERR_BN_NOT_INITIALIZED = (5572);
	public static final int D_ERR_BN_INVALID_RANGE = (5573); 
	public static final int D_ERR_BN_BAD_RECIPROCAL = (5574);
	public static final int D_ERR_BN_CALLED_WITH_EVEN_MODULUS = (5575);
	public static final int D_ERR_BN_INPUT_NOT_REDUCED = (5576); 
	public static final int D_ERR_BN_TOO_MANY_TMP_VARIABLES = (5577);
	public static final int D_ERR_BN_INVALID_LEN = (5578);
	public static final int D_ERR_BN_ENCODING_ERROR = (5579);
	public static final int D_ERR_INVALID_PUBLIC_EXP = (5580);
	public static final int D_ERR_INVALID_SPB_HDR_LEN = (5581);
	public static final int D_ERR_INVALID_SPB_HDR_VER = (5582);
	public static final int D_ERR_INVALID_SPB_HDR_SPECIAL_TREATMENT = (5583);
	public static final int D_ERR_INVALID_SPB_HDR_R0 = (5584);
	public static final int D_ERR_INVALID_SPB_HDR_DST_ASYM_ALG = (5585);
	public static final int D_ERR_INVALID_SPB_HDR_DST_SYM_ALG = (5586);
	public static final int D_ERR_INVALID_SPB_HDR_SIGN_KEY_TYPE = (5587);
	public static final int D_ERR_INVALID_SPB_HDR_DST_CA = (5588);
	public static final int D_ERR_INVALID_SPB_HDR_SIGN_CA = (5589);
	public static final int D_ERR_INVALID_SIGN_CERT_SN_MISMATCH = (5590); 
	public static final int D_ERR_INVALID_DST_CERT_SN_MISMATCH = (5591); 
	public static final int D_ERR_INVALID_SPB_MSG_LEN = (5592);
	public static final int D_ERR_INVALID_SPB_CHARSET = (5593);
	public static final int D_ERR_INVALID_SPB_CHARSET_SIG_OK = (5594);
	public static final int D_ERR_INVALID_SPB_CHARSET_SIG_ERR = (5595);
	/**
	 * The listing drops back to 5100 after 5595, and the values stay unique across both blocks.
	 */
	public static final int D_ERR_CANNOT_GET_SYS_INFO = (5100);
	public static final int D_ERR_CANNOT_ALLOC_UPACK_ID = (5101);
	public static final int D_ERR_CANNOT_ALLOC_UPACK_PATH = (5102);
	public static final int D_ERR_CANNOT_WRITE_UPACK_OBJ = (5103);
	public static final int D_ERR_INVALID_CRL = (5104);
	public static final int D_ERR_OPERATION_FAILED = (5105);
	public static final int D_ERR_GET_USR_ACL_FAILED = (5106);
	public static final int D_ERR_INVALID_SIGNATURE = (5107);
	public static final int D_ERR_CANNOT_GENERATE_SOFT_TOKEN = (5108);
	public static final int D_ERR_INVALID_SECRET = (5109); 
	public static final int D_ERR_ACCESS_DENIED_USR_BLOCKED = (5120);
	public static final int D_ERR_INVALID_IMEI = (5121); 
	public static final int D_ERR_REPLAY_DETECTED = (5122);
	public static final int D_ERR_NON_APPROVED_FIPS_OPERATION = (5123); 
	public static final int D_ERR_ACCESS_DENIED_OBJ_BLOCKED = (5124); 
	public static final int D_ERR_FIPS_DRBG_CONTINUOUS_TEST = (5125);
	public static final int D_ERR_FIPS_RSA_CONTINUOUS_TEST = (5126);
	public static final int D_ERR_FIPS_ECC_CONTINUOUS_TEST = (5127);
	public static final int D_ERR_CANNOT_UPDATE_OBJ = (5175);
	public static final int D_ERR_CANNOT_GET_PWD_POLICY = (5176);
	public static final int D_ERR_PWD_BLOCKED_BY_POLICY = (5177);
	public static final int D_ERR_PWD_EXPIRED = (5178);
	public static final int D_ERR_CERT_VALID_CRL_VAL_UNUSED_CRL_EXPIRED = (5179); 
	public static final int D_ERR_CERT_VALID_CRL_EXPIRED = (5180);
	public static final int D_ERR_INVALID_CERT_SIGN = (5181);
	public static final int D_ERR_CANNOT_LOAD_CORRUPTED_OBJ = (5200);
	public static final int D_ERR_INVALID_CERT_ISPB_MISMATCH = (5230);
	public static final int D_ERR_INVALID_CA = (5231);
	public static final int D_ERR_DEPRECATED_FUNCTION = (5303);
	public static final int D_ERR_SERVER_BUSY = (5304);
	public static final int D_ERR_SL_BE_BUSY = (5305);
	public static final int D_ERR_SVMK_MISMATCH = (5306);
	public static final int D_ERR_INVALID_CERT_SN_MISMATCH = (5307); 
	public static final int D_ERR_CANNOT_DEC_SYM_KEY = (5308);
	public static final int D_ERR_CANNOT_REC_SYM_KEY = (5309);
	public static final int D_SUCCESS_CANNOT_OPEN_OBJ_AT_REPL = (5401); 
	public static final int D_ERR_CANNOT_OPEN_INVALID_OBJ_AT_REPL = (5402);
	/**
	 * Replication codes are five digits, 36000 and up, and sit above every other status in the
	 * class. A test of value >= 36000 therefore picks out this family among the codes defined
	 * here.
	 */
	public static final int D_ERR_REPLICATION_BUSY = (36000); 
	public static final int D_ERR_REPLICATION_D_BUSY = (36001); 
	public static final int D_ERR_REPLICATION_S_BUSY = (36002); 
	public static final int D_ERR_REPLICATION_STORAGE_LAYER_BUSY = (36003);
	public static final int D_ERR_REPLICATION_SEC_LAYER_BUSY = (36004);
	public static final int D_ERR_REPLICATION_PEER_NOT_SYNCED = (36500); 
	public static final int D_ERR_REPLICATION_CANNOT_PREPARE_TRANS = (37001); 
	public static final int D_ERR_REPLICATION_CANNOT_P2P_HANDSHAKE = (37002); 
	public static final int D_ERR_REPLICATION_CANNOT_P2P_FIND = (37003); 
	public static final int D_ERR_REPLICATION_CANNOT_P2P_CONNECT = (37004); 
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SEND = (37005);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_RECV = (37006);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SEND_ALL = (37007);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_RECV_ALL = (37008);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SCONNECT = (37009); 
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SSEND = (37010);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SRECV = (37011);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SSEND_ALL = (37012);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_SRECV_ALL = (37013);
	public static final int D_ERR_REPLICATION_CANNOT_P2P_WORK = (37014);
	public static final int D_ERR_REPLICATION_NOT_FOUND = (37015); 
	public static final int D_ERR_REPLICATION_ACK_NOT_FOUND = (37016); 
	public static final int D_ERR_REPLICATION_INVALID_OPERATION = (37017);
	public static final int D_ERR_REPLICATION_INVALID_EVENT = (37018);
	public static final int D_ERR_REPLICATION_OPERATION_FAILED = (37019); 
	public static final int D_ERR_REPLICATION_COMMIT_FAILED = (37020); 
	public static final int D_ERR_REPLICATION_ERASE_FAILED = (37021);
	public static final int D_ERR_REPLICATION_INQUIRE_FAILED = (37022); 
	public static final int D_ERR_REPLICATION_UPDATE_ACK_FAILED = (37023); 
	public static final int D_ERR_REPLICATION_DISPATCH_FAILED = (37024);
	public static final int D_ERR_REPLICATION_CANNOT_SL_BE_TRANSP = (37025); 
	public static final int D_ERR_REPLICATION_CANNOT_PRUNE_LOG = (37026);
	public static final int D_ERR_REPLICATION_CANNOT_LOAD_LOG = (37027);
	public static final int D_ERR_REPLICATION_CANNOT_WORK = (37028);
	public static final int D_ERR_REPLICATION_CANNOT_VALIDATE_EVENT = (37029); 
	public static final int D_ERR_REPLICATION_TRANS_MISMATCH = (37030);
	public static final int D_ERR_REPLICATION_CANNOT_SYNC_POINT = (37031); 
	public static final int D_ERR_REPLICATION_UNDEFINED_LIVE_SYNC = (37032); 
	public static final int D_ERR_REPLICATION_CONNECTED_LIVE_SYNC = (37033); 
	public static final int D_ERR_REPLICATION_SELF_LIVE_SYNC = (37034); 
	public static final int D_ERR_REPLICATION_OBJ_IN_USE = (37035);
	
	//it indicates not listed error.
	public static final int NOT_LISTED_ERROR 				=	(-999999);			
	
	//Defines for D_OpenSession function 
	public static final int SS_ANONYMOUS 					= 	1;
	/**
	 * Session authentication kinds are the single bits 1, 2, 4, 8 and 16, each a distinct power of
	 * two. The class sets no rule about which combinations are accepted.
	 */
	public static final int SS_USER_PWD 					= 	2;
	public static final int SS_CERTIFICATE 					= 	4;
	public static final int SS_CLUSTER 						= 	8;
	public static final int SS_USR_PWD_EX 					= 	16;
	
	/*
	 ***********************************************************************************************
	 * DEFINING D_CreateContext flags
	 ***********************************************************************************************
	 */
	public static final int ENCRYPTED_CONN 					=	1;
	/**
	 * Context flags are single bits from 1 to 16 and combine by OR; ENCRYPTED_CONN | LB_BYPASS
	 * gives 9. ENCRYPTED_CONN and CLEAR_CONN are separate bits, so the values alone do not stop
	 * both from being set.
	 */
	public static final int USER_INTERACTIVE 				=	2;
	public static final int CLEAR_CONN 						=	4;
	public static final int LB_BYPASS 						=	8;
	public static final int CACHE_BYPASS 					= 	16;
	
	public static final int ND_SPB_ENCODE_GEN_01 			= 	1;
	
	/**
	 * Zero selects no second factor, so an int left at its default already means SA_AUTH_NONE.
	 */
	public static final int SA_AUTH_NONE 					= 	0;
	public static final int SA_AUTH_OTP 					=   1;
	
	/*
	 ***********************************************************************************************
	 * DEFINING SA_MOBILE_AUTH, GENERATE_SOFTTETOKEN, APP_WITH_OTP_GENERATOR,  parameters
	 ***********************************************************************************************
	 */
	public static final int SA_NO_SOFTTOKEN 				= 	0;
	/**
	 * These are sequential choices 0, 1 and 2, not bits: SA_GET_SEED (2) is a value of its own and
	 * not SA_NO_SOFTTOKEN combined with SA_GEN_SOFTTOKEN.
	 */
	public static final int SA_GEN_SOFTTOKEN 				= 	1;
	public static final int SA_GET_SEED 					= 	2;	
	
	//Attribs
	public static final int SA_ATTR_OATH_USE_IMEI 			=	(0x01); /*1<<0*/ 
	/**
	 * Attribute bits combine by OR; SA_ATTR_OATH_USE_TIME | SA_ATTR_OATH_USE_CHAP is 0x06. Test a
	 * single attribute with (attrs & SA_ATTR_OATH_USE_NTP) != 0.
	 */
	public static final int SA_ATTR_OATH_USE_TIME 			= 	(0x02); /*1<<1*/ 
	public static final int SA_ATTR_OATH_USE_CHAP 			= 	(0x04); /*1<<2*/ 
	public static final int SA_ATTR_OATH_USE_NTP 			= 	(0x08); /*1<<3*/ 
	
	/***********************************************************************************************
	 * D_GetUserParam
	 ***********************************************************************************************/
	public static final int SA_ST_ID_HOTP_INFO_EX 			=   1;
	
	
	/***********************************************************************************************
	 * HOTP authentication mode.
	 ***********************************************************************************************/
	public static final int SA_ST_ID_HOTP_CHAP 				=   1;
	
	/***********************************************************************************************
	 * HOTP authentication mode.
	 ***********************************************************************************************/
	public static final int SA_ST_ID_HOTP_CHAP_OUT 			= 	2;
	public static final int SA_MAX_OBJ_INVALID_ACCESS 		= 	6;
	
	/***********************************************************************************************
	 * HOTP Token Type
	 ***********************************************************************************************/
	public static final int SA_ST_ID_HOTP_SYNC 				= 	1;
	
	
	/***********************************************************************************************
	 * D_GetSoftToken Operations
	 ***********************************************************************************************/
	public static final int SA_RETRV_SOFTTOKEN 				= 	1;
	
	// Set param flags
	public static final int SP_SESSION_TIMEOUT 				=  	(0x01);
	/**
	 * The SP_* bits 0x01 to 0x10 do not overlap, so any subset can be OR-ed together; all five
	 * make 0x1F.
	 */
	public static final int SP_SEND_TIMEOUT 				=  	(0x02);
	public static final int SP_RECV_TIMEOUT 				=  	(0x04);
	public static final int SP_ENCRYPTED 					=  	(0x08);
	public static final int SP_SESSION_ID 					= 	0x10;
	
	/**
	 * 0x04 and 0x08 are separate bits, so both can be set at once as 0x0C.
	 */
	public static final int WAIT_OPERATIONS 				= 	(0x04);
	public static final int CLOSE_PHYSICALLY 				= 	(0x08);
	
	// Backup operations
	public static final int MAKE_BACKUP 					= 	0;
	public static final int MAKE_RESTORE 					= 	1;
	
	// Backup types
	public static final int MAKE_RESTORE_WITH_NET_CONFIG 	= 	1;
	public static final int MAKE_RESTORE_WITHOUT_NET_CONFIG = 	2;
	
	// Audit operations
	public static final int HD_AUDIT_START 					= 	(0x01);
	public static final int HD_AUDIT_RECV 					= 	(0x02);
	
	//MAke Backup subtypes
	public static final int DATA_ONLY 						= 	0x08;
	/**
	 * These subtype bits, 0x08 and 0x10, sit above the values 1 and 2 used by the MAKE_RESTORE_*
	 * backup types. A type and a subtype OR-ed into one int keep their bits apart; for example, 1
	 * | 0x08 = 9.
	 */
	public static final int CONFIG_ONLY 					= 	0x10;
	
	// Alter event flags
	public static final int HC_PASS_PORT_VALUE 				= 	(0x01);
	/**
	 * HC_*, ENABLE_VALUES and DISABLE_VALUES are distinct bits from 0x01 to 0x40. ENABLE_VALUES
	 * and DISABLE_VALUES are separate bits, so the values alone do not prevent setting both.
	 */
	public static final int HC_PASS_PORT_ENABLE 			= 	(0x02);
	public static final int HC_MAX_CONNECT 					= 	(0x04);
	public static final int HC_MAX_MONITORING 				= 	(0x08);
	public static final int HC_PERMISSION_IP 				= 	(0x10);
	public static final int ENABLE_VALUES 					= 	(0x20);
	public static final int DISABLE_VALUES 					= 	(0x40);
	
	// Admin Operation flags
	public static final int AO_SHUTDOWN 					= 	(0x01);
	public static final int AO_RESTART 						= 	(0x02);
	public static final int AO_KEEPALIVE					= 	(0x04);
	public static final int AO_SET_DATE_TIME 				= 	(0x08);
	public static final int AO_ADD_CLUSTER_LIST 			= 	(0x10);
	/**
	 * From here on the AO_ values stop being single bits. 0x12 has the same bits as
	 * AO_ADD_CLUSTER_LIST | AO_RESTART, 0x14 the same as AO_ADD_CLUSTER_LIST | AO_KEEPALIVE, and
	 * 0x19 the same as 0x10 | 0x08 | 0x01. Compare every AO_ value as a whole code with ==,
	 * because a bit test such as (op & AO_RESTART) != 0 is also true for AO_DEL_CLUSTER_LIST.
	 */
	public static final int AO_DEL_CLUSTER_LIST 			= 	(0x12);
	public static final int AO_GET_CLUSTER_LIST 			= 	(0x14);
	public static final int AO_RST_CLUSTER_LIST 			= 	(0x18);
	public static final int AO_SET_PWD_SEC_POLICY 			= 	(0x19);
	public static final int AO_GET_PWD_SEC_POLICY 			= 	(0x20);
	
	// User param types
	public static final int UP_USER_NAME 					= 	(0x01);
	/**
	 * User param types are the single bits 0x01 to 0x100. UP_PASSWORD (0x10) and UP_USR_PASSWORD
	 * (0x100) are different bits and cannot stand in for each other.
	 */
	public static final int UP_AUTH_MASK 					= 	(0x02);
	public static final int UP_ACCESS_TYPE 					= 	(0x04);
	public static final int UP_CERTIFICATE 					= 	(0x08);
	public static final int UP_PASSWORD 					= 	(0x10);
	public static final int UP_INVALID_LOGIN_ATTEMPTS 		= 	(0x20);
	public static final int UP_BLOCK_USR 					= 	(0x40);		
	public static final int UP_UNBLOCK_USR 					= 	(0x80);	
	public static final int UP_USR_PASSWORD 				= 	(0x100);
	
	// Field Update flags
	public static final int FU_USER_ID 						= 	(0x01);
	/**
	 * FU_* bits 0x01 to 0x10 pick fields, and PARTIAL_VALUE sits at 0x80, leaving 0x20 and 0x40
	 * unused. For example, FU_USER_NAME | PARTIAL_VALUE = 0x82.
	 */
	public static final int FU_USER_NAME 					= 	(0x02);
	public static final int FU_AUTH_MASK 					= 	(0x04);
	public static final int FU_ACCESS_TYPE 					= 	(0x08);
	public static final int FU_ROOT_ID 						= 	(0x10);
	public static final int PARTIAL_VALUE					= 	(0x80);
	
	// HSM Info operations, could be a list of input parameters or a single one
	public static final int HI_BATTERY_LIFE 				= 	(0x01); 
	/**
	 * As the group comment allows, several can be requested at once: HI_MODULE_INFO | HI_HSM_INFO
	 * = 0x0C, and all eight together make 0xFF.
	 */
	public static final int HI_PERFOMANCE_COUNT 			= 	(0x02); 
	public static final int HI_MODULE_INFO 					= 	(0x04); 
	public static final int HI_HSM_INFO 					= 	(0x08);
	public static final int HI_OPERATIONS_COUNT 			= 	(0x10);
	public static final int HI_SYS_HEALTH 					= 	(0x20);
	public static final int HI_FIPS_MODE 					= 	(0x40);
	public static final int HI_DISK_INFO 					= 	(0x80);
	
	// Object types
	public static final int INVALID_OBJ_TYPE 				= 	(0x00);	 
	
	public static final int MSGSH_NO_INFO 					= 	(-1);
	
	// ListUserTrusters and Trustees operations
	public static final int OP_LST_USR_TRUSTERS 			= 	1;
	public static final int OP_LST_USR_TRUSTEES 			= 	2;
	
	//Define DPX_GO3_OTP_INFO Identifiers
	public static final int DPX_GO3_OTP_INFO				=	1;

	//Define Identifiers for Assign Token
	public static final int AT_GO3_TOKEN 					= 	1;
	/**
	 * Token kinds are sequential ids 1 to 3, chosen one at a time and not OR-ed together.
	 */
	public static final int AT_OATH_TOKEN 					= 	2; //HOTP
	public static final int AT_OATH_TOKEN_TOTP 				= 	3; //TOTP
	
	// OATH constants
	public static final int MAX_OATH_HMAC_LEN 				= 	128;	
	public static final byte OATH_SA_v1_type_SHA1 			= 	0x01;	// 0001 SHA-1
	public static final byte OATH_SA_v1_HOTP_DYN_TRUNC_OFF 	= 	0x10;
	/**
	 * With a 30-second step and a zero epoch, the TOTP counter defined by the OATH time-based
	 * standard is floor((t - 0) / 30). A time of 95 seconds gives counter 3, and 89 seconds gives
	 * 2.
	 */
	public static final int OATH_SA_v2_default_TIME_STEP 	=	30;
	public static final long OATH_SA_v2_default_T0_Epoch	=	0;
	public static final int OATH_MIN_HOTP_LEN 				= 	7;
	public static final int OATH_MAX_HOTP_LEN 				= 	17;
	
	// Work with Cripto operation
	public static final int D_NO_RSA_PADDING 				= 	3;
	public static final int D_FORCE_ACTUAL_RSA 				= 	4;
	
	//HIP Defines
	public static final int HIP_CHECK_STRING_SIZE 			= 	9;			
	/**
	 * 6144 is 6 * 1024, so a byte[] of this size holds the largest HIP image this limit allows.
	 */
	public static final int HIP_MAX_IMAGE_SIZE 				= 	6144; 
	
	//HIP Effects Flags
	public static final int HIP_FLAG_VERT_DISTORT  			= 	0x00000001;
	/**
	 * Effect flags are single bits and combine, so HIP_FLAG_VERT_DISTORT | HIP_FLAG_NOISE is 5.
	 */
	public static final int HIP_FLAG_HORIZ_DISTORT  		= 	0x00000002;
	public static final int HIP_FLAG_NOISE    				= 	0x00000004;

	//HIP Effects Color
	public static final int HIP_COLOR_DEFAULT_RED    		= 	0x00000001;
	/**
	 * Colour values are codes 1 to 3, not bits. HIP_COLOR_RED (3) has the same bits as
	 * HIP_COLOR_DEFAULT_RED | HIP_COLOR_BLACK, so pass exactly one colour.
	 */
	public static final int HIP_COLOR_BLACK  				= 	0x00000002;
	public static final int HIP_COLOR_RED    				= 	0x00000003;
	
	//Defines HOTP Type PIN
	public static final int HOTP_HARD 						= 	1;		
	
	//PKCS#7 sign/envelope flags
	public static final int TAC_MOD_CORE_P7_TEXT			=	0x1;
	/**
	 * PKCS#7 flags are single bits and combine by OR; TAC_MOD_CORE_P7_DETACHED |
	 * TAC_MOD_CORE_P7_BINARY is 0xC0.
	 */
	public static final int TAC_MOD_CORE_P7_NOCERTS			=	0x2;
	public static final int TAC_MOD_CORE_P7_NOSIGS			=	0x4;
	public static final int TAC_MOD_CORE_P7_NOCHAIN			=	0x8;
	public static final int TAC_MOD_CORE_P7_NOINTERN		=	0x10;
	public static final int TAC_MOD_CORE_P7_NOVERIFY		=	0x20;
	public static final int TAC_MOD_CORE_P7_DETACHED		=	0x40;
	public static final int TAC_MOD_CORE_P7_BINARY			=	0x80;
	public static final int TAC_MOD_CORE_P7_NOATTR			=	0x100;
	public static final int TAC_MOD_CORE_P7_NOSMIMECAP		=	0x200;
	public static final int TAC_MOD_CORE_P7_NOOLDMIMETYPE	=	0x400;
	public static final int TAC_MOD_CORE_P7_CRLFEOL			=	0x800;
	public static final int TAC_MOD_CORE_P7_NOCRL			=	0x2000;
	/**
	 * 0x80000000 does not fit a positive int, so in Java this constant is -2147483648. Any flag
	 * word with it set is negative, which means a check such as flags > 0 fails; test it with
	 * (flags & TAC_MOD_CORE_P7_COSIGN) != 0 instead.
	 */
	public static final int TAC_MOD_CORE_P7_COSIGN			=	0x80000000;
	
	/*
	 ***********************************************************************************************
	 * DEFINING IDs FOR VARIOS CRYPTOGR. ALG
	 ***********************************************************************************************
	 */
	
	//-- DIGEST ALGORITHMS --
	public static final int ALG_MD5 						= 	0x01;
	/**
	 * Digest ids run from 1 to 6 in their own number space: ALG_MD5 is 1, the same int as ALG_DES,
	 * so the argument's role decides which algorithm is meant.
	 */
	public static final int ALG_SHA1 						= 	0x02;	
	public static final int ALG_SSL_SHA1_MD5 				= 	0x03;
	public static final int ALG_SHA2_256 					= 	0x04;
	public static final int ALG_SHA2_384 					= 	0x05;
	public static final int ALG_SHA2_512 					= 	0x06;
	
	//XML digest method
	public static final int ALG_MD5_InclC14N 				= 	0x01;
	/**
	 * The inclusive-C14N ids reuse 1 and 2 from ALG_MD5 and ALG_SHA1, while the exclusive forms
	 * jump to 0x1F (31) and 0x20 (32).
	 */
	public static final int ALG_SHA1_InclC14N 				= 	0x02;
	public static final int ALG_MD5_ExclC14N 				= 	0x1F;
	public static final int ALG_SHA1_ExclC14N 				= 	0x20;
	
	//Define the len of the hash value.
	public static final int MD5_LEN 						= 	16;
	/**
	 * These are digest output sizes in bytes. SSL_SHA1_MD5_LEN is SHA1_LEN + MD5_LEN = 20 + 16 =
	 * 36, and MAX_HASH_LEN equals SHA2_512_LEN (64), so a 64-byte buffer fits every digest listed.
	 */
	public static final int SHA1_LEN 						= 	20;
	public static final int SSL_SHA1_MD5_LEN 				= 	36;
	public static final int SHA2_256_LEN 					= 	32; 
	public static final int SHA2_384_LEN 					= 	48;
	public static final int SHA2_512_LEN 					= 	64;
	public static final int MAX_HASH_LEN 					= 	64;
	
	//Hash obj ID
	public static final int NO_HASH_OID 					= 	1;
	/**
	 * OID ids are numbered differently from the ALG_ digest ids because NO_HASH_OID takes 1.
	 * ALG_SHA2_256 and SHA256_HASH_OID are both 4, but ALG_SHA1 (2) equals MD5_HASH_OID, so one
	 * set cannot be passed where the other is expected.
	 */
	public static final int MD5_HASH_OID 					= 	2;
	public static final int SHA_HASH_OID 					= 	3;
	public static final int SHA256_HASH_OID 				= 	4;
	public static final int SHA384_HASH_OID 				= 	5;
	public static final int SHA512_HASH_OID 				= 	6;
	
	//Hash obj ID len
	public static final int MD5_HASH_OID_LEN 				= 	18;
	/**
	 * These lengths are indexed by the hash OID ids above; the SHA-256, SHA-384 and SHA-512
	 * entries share the value 19.
	 */
	public static final int SHA_HASH_OID_LEN 				= 	15;
	public static final int SHA256_HASH_OID_LEN 			= 	19;
	public static final int SHA384_HASH_OID_LEN 			= 	19;
	public static final int SHA512_HASH_OID_LEN 			= 	19;
	
	//SYM ALG
	public static final int ALG_DES 						=  	1;
	/**
	 * Symmetric ids 1-3 and 7-10 leave 4-6 to ALG_RSA_512, ALG_RSA_1024 and ALG_RSA_2048, and
	 * ALG_DESX is 91. Symmetric, RSA, ECC (18-51), object (12-17) and HMAC (92-96) ids therefore
	 * share one number space without collisions.
	 */
	public static final int ALG_3DES_112 					=   2;
	public static final int ALG_3DES_168 					=   3;
	public static final int ALG_DESX 						=   91;
	public static final int ALG_AES_128 					= 	7;
	public static final int ALG_AES_192 					= 	8;
	public static final int ALG_AES_256 					= 	9;
	public static final int ALG_ARC4 						= 	10;
	
	//Define the len of the key.
	public static final int ALG_DES_LEN 					= 	8;
	/**
	 * Key lengths are in bytes and equal the key bits divided by eight. ALG_DES3_168_LEN is 24
	 * because the three 8-byte DES keys are stored together, each carrying parity bits.
	 */
	public static final int ALG_DES3_112_LEN 				= 	16;
	public static final int ALG_DES3_168_LEN 				= 	24;
	/**
	 * These repeat the ALG_ lengths above, so DES_LEN and ALG_DES_LEN are interchangeable.
	 */
	public static final int DES_LEN 						= 	(8);
	public static final int DES3_112_LEN 					= 	(16);
	public static final int DES3_168_LEN 					= 	(24);
	public static final int ALG_DESX_LEN 					= 	(24);
	public static final int ALG_AES_128_LEN 				= 	(16);
	public static final int ALG_AES_192_LEN 				= 	(24);
	public static final int ALG_AES_256_LEN 				= 	(32);
	public static final int ALG_ARC4_LEN 					= 	(16);
	
	//Define the block size.
	public static final int DES_BLOCK 						= 	8;
	/**
	 * DES-family ciphers use 8-byte blocks and AES uses 16-byte blocks at every key size, so
	 * AES_256_BLOCK is 16 and not 32.
	 */
	public static final int DES3_BLOCK 						= 	8;
	public static final int DESX_BLOCK 						= 	8;
	public static final int AES_128_BLOCK 					= 	16;
	public static final int AES_192_BLOCK 					= 	16;
	public static final int AES_256_BLOCK 					= 	16;
	
	//D_Encrypt flags
	public static final int MODE_ECB 						= 	0x01;
	/**
	 * The cipher mode bits occupy 0x01-0x08 and the direction is carried by D_DECRYPT at 0x80.
	 * They never overlap: MODE_CBC | D_DECRYPT is 0x82 (130), and MODE_CBC | D_ENCRYPT is just 2,
	 * because D_ENCRYPT is zero.
	 */
	public static final int MODE_CBC 						= 	0x02;
	public static final int MODE_CFB 						= 	0x04;
	public static final int MODE_OFB 						= 	0x08;
	public static final int D_ENCRYPT 						=   (0x00);
	/**
	 * 0x01 << 7 is 0x80 (128). Since D_ENCRYPT is 0, encryption is whatever remains when this bit
	 * is clear.
	 */
	public static final int D_DECRYPT 						=   (0x01<<7);
	
	//-- ASYN ALGORITHMS --
	public static final int ALG_RSA_512 					= 	4;
	/**
	 * RSA ids are not ordered by size: 512 through 2048 take 4-6, 4096 takes 11, and the odd sizes
	 * sit at 121-124.
	 */
	public static final int ALG_RSA_1024 					= 	5;
	public static final int ALG_RSA_2048 					= 	6;
	public static final int ALG_RSA_4096 					= 	11;
	public static final int ALG_RSA_1152 					= 	121;
	public static final int ALG_RSA_1408 					= 	122;
	public static final int ALG_RSA_1984 					= 	123;
	public static final int ALG_RSA_8192 					= 	124;
	/**
	 * ECC curve ids run contiguously from 18 to 51 across the SECP, X9.62 and Brainpool groups.
	 */
	public static final int ALG_ECC_SECP112R1 				= 	18;
	public static final int ALG_ECC_SECP112R2 				= 	19;
	public static final int ALG_ECC_SECP128R1 				= 	20;
	public static final int ALG_ECC_SECP128R2				= 	21;
	public static final int ALG_ECC_SECP160K1 				= 	22;
	public static final int ALG_ECC_SECP160R1 				= 	23;
	public static final int ALG_ECC_SECP160R2 				= 	24;
	public static final int ALG_ECC_SECP192K1 				= 	25;
	public static final int ALG_ECC_SECP192R1 				= 	26;
	public static final int ALG_ECC_SECP224K1 				= 	27;
	public static final int ALG_ECC_SECP224R1 				= 	28;
	public static final int ALG_ECC_SECP256K1 				= 	29;
	public static final int ALG_ECC_SECP256R1 				= 	30;
	public static final int ALG_ECC_SECP384R1 				= 	31;
	public static final int ALG_ECC_SECP521R1 				= 	32;
	/**
	 * PRIME192V1 shares 26 with SECP192R1, and PRIME256V1 below shares 30 with SECP256R1. Code
	 * receiving these ints cannot tell the aliases apart.
	 */
	public static final int ALG_ECC_X9_62_PRIME192V1 		= 	26;
	public static final int ALG_ECC_X9_62_PRIME192V2 		= 	33;
	public static final int ALG_ECC_X9_62_PRIME192V3 		= 	34;
	public static final int ALG_ECC_X9_62_PRIME239V1 		= 	35;
	public static final int ALG_ECC_X9_62_PRIME239V2 		= 	36;
	public static final int ALG_ECC_X9_62_PRIME239V3 		= 	37;
	public static final int ALG_ECC_X9_62_PRIME256V1 		= 	30;
	public static final int ALG_ECC_BRAINPOOL_P160R1 		= 	38;
	public static final int ALG_ECC_BRAINPOOL_P160T1 		= 	39;
	public static final int ALG_ECC_BRAINPOOL_P192R1 		= 	40;
	public static final int ALG_ECC_BRAINPOOL_P192T1 		= 	41;
	public static final int ALG_ECC_BRAINPOOL_P224R1 		= 	42;
	public static final int ALG_ECC_BRAINPOOL_P224T1 		= 	43;
	public static final int ALG_ECC_BRAINPOOL_P256R1 		= 	44;
	public static final int ALG_ECC_BRAINPOOL_P256T1 		= 	45;
	public static final int ALG_ECC_BRAINPOOL_P320R1 		= 	46;
	public static final int ALG_ECC_BRAINPOOL_P320T1 		= 	47;
	public static final int ALG_ECC_BRAINPOOL_P384R1 		= 	48;
	public static final int ALG_ECC_BRAINPOOL_P384T1 		= 	49;
	public static final int ALG_ECC_BRAINPOOL_P512R1 		= 	50;
	public static final int ALG_ECC_BRAINPOOL_P512T1 		= 	51;
	/**
	 * BLOB_TYPE, ALG_OBJ_BLOB and ALG_OBJ (0x0C) are all 12.
	 */
	public static final int BLOB_TYPE 						= 	12;
	
	/*
	 * OBJs ids
	 */
	public static final int ALG_OBJ_BLOB 					= 	12;
	/**
	 * Object ids 12-17 follow directly after ALG_RSA_4096 (11). ALG_OBJ_EXT_MAP_2_OBJ reaches 125,
	 * which equals MAX_ALG_ID.
	 */
	public static final int ALG_OBJ_BLOB_X509 				= 	13;
	public static final int ALG_OBJ_BLOB_PKCS7 				= 	14;
	public static final int ALG_OBJ_BLOB_CRL 				= 	15;
	public static final int ALG_OBJ_BLOB_HOTP 				= 	16;
	public static final int ALG_OBJ_BLOB_DPGO3 				= 	17;
	public static final int ALG_OBJ_MAP 					= 	90; 
	public static final int ALG_OBJ_EXT_MAP_2_OBJ 			= 	125;
	
	//-- PUBLIC KEY OBJECTS --
	public static final int ALG_OBJ_PUBKEY_BLOB 			= 	350;
	/**
	 * Public-key object ids 350-353 lie above MAX_ALG_ID (125), so a range check against
	 * MAX_ALG_ID alone would reject them.
	 */
	public static final int ALG_OBJ_PUBKEY_RSA_BLOB 		= 	351;
	public static final int ALG_OBJ_PUBKEY_ECC_BLOB 		= 	352;
	public static final int ALG_OBJ_PUBKEY_SPKI_RSA_BLOB 	= 	353;
	
	//********************* MAC ALGORITHM IDS ***********************//
	public static final int ALG_HMAC_MD5 					= 	92;
	/**
	 * HMAC ids 92-96 follow ALG_DESX (91), and the CMAC ids jump to 250-251.
	 */
	public static final int ALG_HMAC_SHA1 					= 	93;
	public static final int ALG_HMAC_SHA2_256 				= 	94;
	public static final int ALG_HMAC_SHA2_384 				= 	95;
	public static final int ALG_HMAC_SHA2_512 				= 	96;
	public static final int ALG_CMAC_AES 					= 	250;
	public static final int ALG_CMAC_DES 					= 	251;
	
	/* ALIASES FOR ALGORITHM IDS */
	public static final int ALG_PKCS11_MAP   				= 	(120);
	public static final int MAX_ALG_ID 						=	(125);
	
	/*Key Objects Public*/
	public static final int ALG_RSA_512_PUB 				= 	(-2147483644); 
	/**
	 * Each *_PUB id is the matching algorithm id with bit 31 set, which is Integer.MIN_VALUE + id.
	 * ALG_RSA_1024 is 5, and -2147483648 + 5 = -2147483643. The ECC entries follow the same rule,
	 * for example SECP521R1 32 gives -2147483616. As a result, (id & 0x7FFFFFFF) recovers the base
	 * id, and the X9.62 aliases repeat the SECP values here as well.
	 */
	public static final int ALG_RSA_1024_PUB 				= 	(-2147483643); 
	public static final int ALG_RSA_2048_PUB 				= 	(-2147483642); 
	public static final int ALG_RSA_4096_PUB 				= 	(-2147483637); 
	public static final int ALG_RSA_1152_PUB 				= 	(-2147483527); 
	public static final int ALG_RSA_1408_PUB 				= 	(-2147483526); 
	public static final int ALG_RSA_1984_PUB 				= 	(-2147483525); 
	public static final int ALG_RSA_8192_PUB 				= 	(-2147483524); 
	public static final int ALG_ECC_SECP112R1_PUB 			= 	(-2147483630); 
	public static final int ALG_ECC_SECP112R2_PUB 			= 	(-2147483629); 
	public static final int ALG_ECC_SECP128R1_PUB 			= 	(-2147483628); 
	public static final int ALG_ECC_SECP128R2_PUB 			= 	(-2147483627); 
	public static final int ALG_ECC_SECP160K1_PUB 			= 	(-2147483626); 
	public static final int ALG_ECC_SECP160R1_PUB			= 	(-2147483625); 
	public static final int ALG_ECC_SECP160R2_PUB			= 	(-2147483624); 
	public static final int ALG_ECC_SECP192K1_PUB 			= 	(-2147483623); 
	public static final int ALG_ECC_SECP192R1_PUB 			= 	(-2147483622); 
	public static final int ALG_ECC_SECP224K1_PUB 			= 	(-2147483621);  
	public static final int ALG_ECC_SECP224R1_PUB 			= 	(-2147483620); 
	public static final int ALG_ECC_SECP256K1_PUB 			= 	(-2147483619); 
	public static final int ALG_ECC_SECP256R1_PUB 			= 	(-2147483618); 
	public static final int ALG_ECC_SECP384R1_PUB 			= 	(-2147483617); 
	public static final int ALG_ECC_SECP521R1_PUB 			= 	(-2147483616);
	public static final int ALG_ECC_X9_62_PRIME192V1_PUB 	= 	(-2147483622);
	public static final int ALG_ECC_X9_62_PRIME192V2_PUB 	= 	(-2147483615);
	public static final int ALG_ECC_X9_62_PRIME192V3_PUB 	= 	(-2147483614);
	public static final int ALG_ECC_X9_62_PRIME239V1_PUB 	= 	(-2147483613);
	public static final int ALG_ECC_X9_62_PRIME239V2_PUB 	= 	(-2147483612);
	public static final int ALG_ECC_X9_62_PRIME239V3_PUB 	= 	(-2147483611);
	public static final int ALG_ECC_X9_62_PRIME256V1_PUB 	= 	(-2147483618);
	public static final int ALG_ECC_BRAINPOOL_P160R1_PUB	= 	(-2147483610);
	public static final int ALG_ECC_BRAINPOOL_P160T1_PUB	= 	(-2147483609);
	public static final int ALG_ECC_BRAINPOOL_P192R1_PUB	= 	(-2147483608);
	public static final int ALG_ECC_BRAINPOOL_P192T1_PUB	= 	(-2147483607);
	public static final int ALG_ECC_BRAINPOOL_P224R1_PUB	= 	(-2147483606);
	public static final int ALG_ECC_BRAINPOOL_P224T1_PUB	= 	(-2147483605);
	public static final int ALG_ECC_BRAINPOOL_P256R1_PUB	= 	(-2147483604);
	public static final int ALG_ECC_BRAINPOOL_P256T1_PUB	= 	(-2147483603);
	public static final int ALG_ECC_BRAINPOOL_P320R1_PUB	= 	(-2147483602);
	public static final int ALG_ECC_BRAINPOOL_P320T1_PUB	= 	(-2147483601);
	public static final int ALG_ECC_BRAINPOOL_P384R1_PUB	= 	(-2147483600);
	public static final int ALG_ECC_BRAINPOOL_P384T1_PUB	= 	(-2147483599);
	public static final int ALG_ECC_BRAINPOOL_P512R1_PUB	= 	(-2147483598);
	public static final int ALG_ECC_BRAINPOOL_P512T1_PUB	= 	(-2147483597);
	
	/*for the proper handling of keys*/
	public static final int ALG_OBJ_INVALID_TYPE 			= 	0;
	/**
	 * ALG_OBJ_NULL and ALG_OBJ_INVALID_TYPE are both 0, so a zeroed int reads as no object type.
	 */
	public static final int ALG_OBJ_NULL 					= 	(0);
	public static final int ALG_OBJ 						= 	(0x0C);
	public static final int OBJ_BLOCK 						= 	(0x01);
	
	/*
	 ***********************************************************************************************
	 * DEFINING KEY LENGTHS
	 ***********************************************************************************************
	 */
	//RSA KEYS LENGTHS
	public static final int RSA_512_LEN 					= 	64; 
	/**
	 * RSA lengths are modulus bytes, equal to the bits divided by eight: 1152 / 8 = 144.
	 * MAX_RSA_LEN equals RSA_8192_LEN (1024).
	 */
	public static final int RSA_1024_LEN 					= 	128; 
	public static final int RSA_2048_LEN 					= 	256; 
	public static final int RSA_4096_LEN 					= 	512; 
	public static final int RSA_1152_LEN 					=   144; 
	public static final int RSA_1408_LEN 					=   176; 
	public static final int RSA_1984_LEN 					=   248; 
	public static final int RSA_8192_LEN 					=   1024; 
	/**
	 * Each public-blob length is larger than its modulus length (74 > 64 for 512 bits).
	 * MAX_RSA_PUB_LEN equals the 8192 entry, so a buffer of that size fits every listed public
	 * blob.
	 */
	public static final int RSA_512_PUB_LEN 				=   (74); 
	public static final int RSA_1024_PUB_LEN 				=   (140); 
	public static final int RSA_2048_PUB_LEN 				=   (270); 
	public static final int RSA_4096_PUB_LEN 				=   (526);
	public static final int RSA_1152_PUB_LEN 				=   156; 
	public static final int RSA_1408_PUB_LEN 				=   188; 
	public static final int RSA_1984_PUB_LEN 				=   261; 
	public static final int RSA_8192_PUB_LEN 				=   1152; 
	public static final int MAX_RSA_LEN 					=   (1024); 
	public static final int MAX_RSA_PUB_LEN 				=   (1152); 

	/*ECC keys lengths*/
	public static final int ECC_SECP112R1_LEN 				= 	112;  
	/**
	 * ECC lengths are in bits and match the number in the curve name, unlike the RSA byte lengths
	 * above. SECP521R1 gives 521, which is not a multiple of eight, so a byte buffer needs (521 +
	 * 7) / 8 = 66 bytes.
	 */
	public static final int ECC_SECP112R2_LEN 				= 	112;  
	public static final int ECC_SECP128R1_LEN 				= 	128; 
	public static final int ECC_SECP128R2_LEN 				= 	128; 
	public static final int ECC_SECP160K1_LEN 				= 	160;  
	public static final int ECC_SECP160R1_LEN 				= 	160;  
	public static final int ECC_SECP160R2_LEN 				= 	160;  
	public static final int ECC_SECP192K1_LEN 				= 	192;  
	public static final int ECC_SECP192R1_LEN 				= 	192;  
	public static final int ECC_SECP224K1_LEN 				= 	224;  
	public static final int ECC_SECP224R1_LEN 				= 	224;
	public static final int ECC_SECP256K1_LEN 				= 	256;  
	public static final int ECC_SECP256R1_LEN 				= 	256;  
	public static final int ECC_SECP384R1_LEN 				= 	384;  
	public static final int ECC_SECP521R1_LEN 				= 	521;
	public static final int ECC_X9_62_PRIME192V1_LEN 		= 	192;  
	public static final int ECC_X9_62_PRIME192V2_LEN 		= 	192;  
	public static final int ECC_X9_62_PRIME192V3_LEN 		= 	192;  
	public static final int ECC_X9_62_PRIME239V1_LEN 		= 	239;
	public static final int ECC_X9_62_PRIME239V2_LEN 		= 	239;  
	public static final int ECC_X9_62_PRIME239V3_LEN 		= 	239;
	public static final int ECC_X9_62_PRIME256V1_LEN 		= 	256;
	public static final int ECC_BRAINPOOL_P160R1_LEN		= 	160;
	public static final int ECC_BRAINPOOL_P160T1_LEN		= 	160;
	public static final int ECC_BRAINPOOL_P192R1_LEN		= 	192;
	public static final int ECC_BRAINPOOL_P192T1_LEN		= 	192;
	public static final int ECC_BRAINPOOL_P224R1_LEN		= 	224;
	public static final int ECC_BRAINPOOL_P224T1_LEN		= 	224;
	public static final int ECC_BRAINPOOL_P256R1_LEN		= 	256;
	public static final int ECC_BRAINPOOL_P256T1_LEN		= 	256;
	public static final int ECC_BRAINPOOL_P320R1_LEN		= 	320;
	public static final int ECC_BRAINPOOL_P320T1_LEN		= 	320;
	public static final int ECC_BRAINPOOL_P384R1_LEN		= 	384;
	public static final int ECC_BRAINPOOL_P384T1_LEN		= 	384;
	public static final int ECC_BRAINPOOL_P512R1_LEN		= 	512;
	public static final int ECC_BRAINPOOL_P512T1_LEN		= 	512;

	/*initialization vector length*/
	public static final int DES_IV_LEN 						= 	8;		
	/**
	 * IV lengths equal the block sizes of their ciphers: 8 for DES and 16 for AES.
	 */
	public static final int AES_IV_LEN 						= 	16;		

	/*
	 ***********************************************************************************************
	 * DEINING PADDING BUFFERS D_ENCRYPT FUNCTION
	 ***********************************************************************************************
	 */
	public static final int D_NO_PADDING 					= 	0;
	/**
	 * Under PKCS#5 padding as that standard defines it, a 20-byte input with 16-byte AES blocks
	 * grows to 32 bytes, and a 32-byte input grows to 48 because a full padding block is always
	 * added.
	 */
	public static final int D_PKCS5_PADDING 				= 	1;
	public static final int D_ZERO_PADDING 					= 	2;

	/*
	 ***********************************************************************************************
	 * DEINING BLOB FORMATS EXPORT/IMPORT RSA KEYS
	 ***********************************************************************************************
	 */
	public static final int PRIVATEKEY_BLOB 				= 	1;
	public static final int PUBLICKEY_BLOB 					= 	2;
	public static final int SIMPLE_BLOB 					= 	3; /** RSA */
	public static final int PLAINTEXTKEY_BLOB 				= 	4;
	public static final int RAW_BLOB 						= 	5;
	public static final int HOTP_BLOB 						= 	6;
	public static final int SIMPLE_BLOB_OAEP 				= 	7;
	/**
	 * SIMPLE_BLOB_PKCS1 shares 3 with SIMPLE_BLOB, so the two names select the same format.
	 */
	public static final int SIMPLE_BLOB_PKCS1 				= 	3; 
	public static final int PUBLICKEY_BLOB_X509 			= 	8;
	public static final int SYM_WRAPPED_KEY_BLOB 			= 	9;
	public static final int OPAQUE_BLOB 					= 	10;
	public static final int PUBLICKEY_BLOB_HSM 				= 	11;
	public static final int PUBLICKEY_RSA_PARTS_HSM  		= 	12;
	public static final int PRIVATEKEY_BLOB_P8  			= 	13;
	public static final int PRIVATEKEY_BLOB_STRICT  		= 	14;
	public static final int SYM_WRAPPED_KEY_BLOB_P11 		= 	15;

	/*PKCS11 ID*/
	public static final int P11_BLOB 						= 	1;

	/*
	 ***********************************************************************************************
	 * DEFINE P11_UPDATE_FLAGS USED BY D_UPDATE_P11_OBJ_ATTRIBUTS
	 ***********************************************************************************************
	 */
	public static final int UPDATE_P11_target 				=   (0x00000001);
	/**
	 * P11 update bits run from 0x001 to 0x800, one per attribute; all twelve together make 0xFFF.
	 */
	public static final int UPDATE_P11_associate 			= 	(0x00000002);
	public static final int UPDATE_P11_Class 				= 	(0x00000004);
	public static final int UPDATE_P11_App 					= 	(0x00000008);
	public static final int UPDATE_P11_Id 					= 	(0x00000010);
	public static final int UPDATE_P11_Label 				= 	(0x00000020);
	public static final int UPDATE_P11_Trusted 				= 	(0x00000040);
	public static final int UPDATE_P11_WrapWithTrusted 		= 	(0x00000080);
	public static final int UPDATE_P11_Local 				= 	(0x00000100);
	public static final int UPDATE_P11_CertificateCategory 	= 	(0x00000200);
	public static final int UPDATE_P11_JavaMidpSecDomain 	= 	(0x00000400);
	public static final int UPDATE_P11_KeyGenMechanism 		= 	(0x00000800);

	/*
	 ***********************************************************************************************
	 * DEFINING KEY OPTIONS
	 ***********************************************************************************************
	 */
	public static final int NONEXPORTABLE_KEY 				= 	(0x00);
	/**
	 * NONEXPORTABLE_KEY is 0, so a key is non-exportable whenever the EXPORTABLE_KEY bit is clear.
	 * EXPORTABLE_KEY | TEMPORARY_KEY gives 0x05.
	 */
	public static final int EXPORTABLE_KEY 					= 	(0x01);
	public static final int NO_CRYPTO 						= 	(0x02);
	public static final int TEMPORARY_KEY 					= 	(0x04); 
	public static final int PERMANENT_KEY 					= 	(0x08);  
	public static final int DESTROY_KEY 					= 	(0x10);  
	public static final int REMOVE_FROM_HSM 				= 	(0x20);   
	/**
	 * REMOVE_FROM_HCM repeats REMOVE_FROM_HSM (0x20), so the two names set the same bit.
	 */
	public static final int REMOVE_FROM_HCM 				= 	(0x20);  
	public static final int REMOVE_ATTRIBUTE 				= 	(0x40);   
	/**
	 * 2048 is 0x800, which lies above every option bit listed here (the highest is 0x40), so
	 * OR-ing it into the options changes no other option.
	 */
	public static final int RSA_PUB_EXP3 					= 	2048;

	/*
	 * Defines for GetKeyParameter and SetKeyParameter functions.
	 */
	public static final int DKP_ALGID 						= 	1;				
	/**
	 * Key parameter ids are sequential from 1 to 16, not bits, so pass exactly one per call.
	 */
	public static final int DKP_IV 							= 	2;
	public static final int DKP_PADDING 					= 	3;
	public static final int DKP_MODE 						= 	4;
	public static final int DKP_OWNER 						= 	5;
	public static final int DKP_USER 						= 	6;
	public static final int DKP_READ_LOCK 					= 	7;
	public static final int DKP_ENCRYPTED 					= 	8;
	public static final int DKP_KEYLEN 						= 	9;
	public static final int DKP_TEMPORARY_KEY 				= 	10;
	public static final int DKP_MAP_VALUE 					= 	11;
	public static final int DKP_BLOCKED 					= 	12;
	public static final int DKP_CERT_X509_INFO 				= 	13;
	public static final int DKP_SESSION 					= 	14;
	public static final int DKP_KEY_ID 						= 	15;
	public static final int DKP_PUB_KEY_EXP 				= 	16;

	/*
	 * Hash parameter types
	 */
	public static final int DHP_ALGID 						= 	1;
	/**
	 * Hash parameter ids are 1, 2 and 4, and 3 is unused; treat them as single codes.
	 */
	public static final int DHP_HASH_VALUE 					= 	2;	//Return the hash 
	public static final int DHP_HASH_SIZE 					= 	4;	//Return the size of hash. 

	/**
	 * Identify the system endianess, if not set is BigEndian
	 */
	public static final int DHS_LITTLE_ENDIAN 				= 	1;  

	/**
	 * BLOCK OBJECT OPTIONS
	 */
	public static final int OP_OBJ_BLOCKED 					= 	1;
	public static final int OP_OBJ_UNBLOCKED 				= 	2;

	/**
	 * LOG TYPES
	 */
	public static final int LP_LOG_PATH 					= 	1;
	public static final int LP_LOG_LEVEL 					= 	2;

	/**
	 * LOG LEVEL
	 */		
	public static final int LOG_ERROR_LEVEL 				= 	0; 
	/**
	 * Levels rise with verbosity from 0 to 3, so a check of level >= LOG_INFO_LEVEL also admits
	 * debug.
	 */
	public static final int LOG_WARNING_LEVEL 				= 	1;	 
	public static final int LOG_INFO_LEVEL 					= 	2;	
	public static final int LOG_DEBUG_LEVEL 				= 	3;	

	/**
	 * Start and end both default to 0.
	 */
	public static final int GET_LOG_START_FULL 				= 	0x00000000;	
	public static final int GET_LOG_END_FULL 				= 	0x00000000;	

	/**
	 * OBJ ACL
	 */
	public static final int ACL_NOP 						= 	0; 		//Does nothing
	/**
	 * ACL rights are bits from 0x001 to 0x400, and several names share a bit, so granting one of
	 * them grants its twin.
	 */
	public static final int ACL_OBJ_DEL 					= 	0x001; 	//set deletable obj
	public static final int ACL_OBJ_READ 					= 	0x002; 	//set readable obj
	/**
	 * LIST shares 0x002 with READ, just as UPDATE/WRITE share 0x008, USR_CREATE/USR_DELETE share
	 * 0x010, and SYS_BACKUP/SYS_RESTORE share 0x100.
	 */
	public static final int ACL_OBJ_LIST					= 	0x002; 	//set list obj
	public static final int ACL_OBJ_CREATE					= 	0x004; 	//create regular objects
	public static final int ACL_OBJ_UPDATE					= 	0x008; 	//object update
	public static final int ACL_OBJ_WRITE					= 	0x008; 	//object write
	public static final int ACL_USR_CREATE 					= 	0x010; 	//create a user
	public static final int ACL_USR_DELETE 					= 	0x010; 	//delete a user
	public static final int ACL_USR_REMOTE_LOG				= 	0x020; 	//Remote Log
	public static final int ACL_USR_LIST 					= 	0x040; 	//list users
	public static final int ACL_SYS_OPERATOR 				= 	0x080; 	//System Operator
	public static final int ACL_SYS_BACKUP 					= 	0x100; 	//backup on disk
	public static final int ACL_SYS_RESTORE 				= 	0x100; 	//Disk Backup restore
	public static final int ACL_SYS_UDATE_HSM 				= 	0x200; 	//update HSM
	public static final int ACL_NS_AUTHORIZATION 			= 	0x400; 	//Netseg autorization
	/**
	 * Bit 29 (0x20000000) is far above the other ACL bits, so it never overlaps them.
	 */
	public static final int ACL_VIRTUAL_OTP_AUTH 			= 	0x20000000;
	/**
	 * 0x00F is DEL | READ | CREATE | UPDATE = 1 + 2 + 4 + 8.
	 */
	public static final int ACL_DEFAULT_OWNER 				= 	0x00F; 	//ACL for the owner(obj creator) includes delete, read, create and update.

	/* PDF417 mode*/
	public static final int PDF417_MODE_SCALE_1X			=	0;
	/**
	 * Scale modes are codes and not multipliers: the value 4 selects 10X, and 3 is unused.
	 */
	public static final int PDF417_MODE_SCALE_3X			=	1;
	public static final int PDF417_MODE_SCALE_5X 			=	2;
	public static final int PDF417_MODE_SCALE_10X 			=	4;

	public static final int BARCODE128_MODE_SCALE_1X		=	0;
	public static final int BARCODE128_MODE_SCALE_3X		=	1;
	public static final int BARCODE128_MODE_SCALE_5X 		=	2;
	public static final int BARCODE128_MODE_SCALE_10X 		=	4;

	/**
	 * These are text limits for the two barcode kinds, which are picked by BARCODE128 and
	 * BARCODEPDF417 below.
	 */
	public static final int MAX_PDF417_TEXT_SIZE			= (2620);
	public static final int MAX_CODE128_TEXT_SIZE			= (62);

	public static final int BARCODE128 						= 1;
	public static final int BARCODEPDF417 					= 2;

	//Usable definitions
	public static final int MIN_CVV_LEN			 			=	4;
	public static final int MAX_PAN_LEN 		 			=	25;
	public static final int MAX_EXP_DATE_LEN 				=	5;
	public static final int MAX_SVC_LEN 					=	4;	

	//Usable definitions
	public static final int EFT_MIN_PVKI			 	 	=	0;
	/**
	 * PVKI bounds are 0 and 6.
	 */
	public static final int EFT_MAX_PVKI 		 	 		=	6;
	public static final int EFT_PVV_LEN 		 			=	4;

	//For Generate PIN parameter
	public static final int GP_DEFAULT_PIN					=	1;
	public static final int GP_USER_DEF_PIN					= 	2;
	public static final int GP_RANDOM_PIN					= 	3;	

	//For EK_EFT_Export_Key
	public static final byte EK_EFT_KEK_EXPORT_RAW			=	1;
	public static final byte EK_EFT_KEK_EXPORT_VISA1		=	2;

	//For TP_Translate_Pin
	public static final int TP_TRANSLATE_TYPE_AUTO			= 	255;
	/**
	 * The translate types are codes 1, 2, 3, 54 and 255 and cannot be combined; AUTO is 255.
	 */
	public static final int TP_TRANSLATE_TYPE_IBM_3624		= 	54; //(0x36)
	public static final int TP_TRANSLATE_TYPE_ISO_0			= 	1;
	public static final int TP_TRANSLATE_TYPE_ISO_1			= 	2;
	public static final int TP_TRANSLATE_TYPE_ISO_3			= 	3;

	/*
	 ***********************************************************************************************
	 * DIFFERENT LENGTHS
	 ***********************************************************************************************
	 */
	public static final int MAX_USR_PWD 					= 	16; 
	/**
	 * These are fixed maximum sizes for names, paths and PINs, used when sizing strings or
	 * buffers.
	 */
	public static final int MAX_USR_LEN 					= 	16;
	public static final int MAX_CN_LEN 						= 	256; 	
	public static final int MAX_PATH_LEN 					= 	256; 	
	public static final int MAX_MODULE_NAME_LEN 			= 	128; 
	public static final int MAX_MODULE_VERSION_LEN 			= 	32;
	public static final int MAX_ADDR_LEN 					= 	128;
	public static final int MIN_PIN_LEN 					= 	8;		
	public static final int MIN_BACKUP_PIN_LEN 				= 	16;
	public static final int MAX_BACKUP_PIN_LEN 				= 	32;
	public static final int MAX_OBJ_NAME_LEN 				= 	32;		 
	public static final int MAX_PIN_LEN 					= 	6;
	public static final int MAX_MODULE_NAME_VERSION_LEN 	= 	1024;
	public static final int MAX_IP_LEN 						= 	15;  	
	public static final int MAX_NET_NAME 					=   16; 
	public static final int MAX_HOTP_PIN 					= 	4; 
	public static final int MAX_HOTP_IMEI			 		= 	24;	
	public static final int MAX_HOTP_APP_NAME 				= 	13;
	public static final int MAX_HOTP_LOGO_LEN 				= 	1632;

	/*
	 * PKCS#11 Params Length defines
	 */
	public static final int MAX_P11_OBJ_ID 					= 	128;
	public static final int MAX_OBJ_ID_BIN_LEN 				= 	33;
	/**
	 * MAX_OBJ_ID is defined as MAX_OBJ_ID_BIN_LEN, so both are 33.
	 */
	public static final int MAX_OBJ_ID 						= 	(MAX_OBJ_ID_BIN_LEN);
	public static final int MAX_OBJ_ID_LEN 					= 	50;
	public static final int MAX_P11_DATE_TXT 				= 	8;

	/**
	 * EFT
	 */
	public static final int MIN_EFT_PIN_LEN 				= 	4;
	/**
	 * EFT PIN length range runs from 4 to 12.
	 */
	public static final int MAX_EFT_PIN_LEN 				= 	12;
	public static final int MIN_KSI_LEN 					= 	5;
	public static final int MIN_CTR_LEN 					= 	5;
	public static final int EFT_VISA_KEY_CHECKSUM_LEN 		= 	3;
	public static final int EFT_EXP_DATE_LEN 				= 	4;
	public static final int EFT_EMV_SDA_SEQ_LEN 			= 	2;
	public static final int EFT_EMV_SDA_DAC_LEN 			= 	2;
	public static final int EFT_EMV_IDN_LEN 				= 	2;
	public static final int EFT_EMV_IDN_ATC_LEN 			= 	2;
	public static final int EFT_EMV_IDN_UN_LEN 				= 	4;
	public static final int EFT_EMV_CSR_VISA_TRACK_NUM_LEN 	= 	3;
	public static final int EFT_EMV_CSR_VISA_SERVICE_ID_LEN = 	4;
	public static final int EFT_EMV_CSR_VISA_ISSUER_ID_LEN 	= 	4;
	public static final int EFT_EMV_CSR_VISA_PUB_KEY_INDEX_LEN = 3;
	public static final int EFT_EMV_CSR_VISA_HASH_SIZE 		= 	20;
	public static final int EFT_EMV_CSR_MASTER_HASH_SIZE 	= 	28;

	/*
	 * For EFT_EMV_Gen_ICC_MK_CBC and EFT_EMV_Gen_ICC_MK_CBC 
	 * Api parameters.
	 */
	public static final byte EFT_EMV_GEN_ICC_MK_OP_CBC_EXP 	= 	1;
	/**
	 * The two ICC master-key export operations are the byte codes 1 and 2.
	 */
	public static final byte EFT_EMV_GEN_ICC_MK_OP_ECB_EXP 	= 	2;

	/**
	 * MACs
	 */
	public static final int EMV_MAC_TYPE_ALG1 				= 	1;
	public static final int EMV_MAC_TYPE_ALG3 				= 	2;

	/*
	 * DDI Defines
	 */
	public static final byte EMV_OP_ISO_9797_1_M2_COMMON	 			= 1;	
	/**
	 * EMV MAC operation byte codes.
	 */
	public static final byte EMV_OP_ISO_9797_1_M2_MCHIP	 				= 2;		
	public static final byte EMV_OP_ISO_9797_1_M2_VISA 					= 3;
	public static final byte EMV_OP_ISO_9797_1_M2_VISA_CRYPTOGRAM 		= 4;
	public static final byte EMV_OP_ISO_9797_1_M2_VISA_ICC_V1_4_PAN_AUTO= 5;
	public static final byte EMV_OP_ISO_9797_1_M2_RAW					= 6;
	/**
	 * 127 is Byte.MAX_VALUE, the largest value a positive Java byte can hold.
	 */
	public static final byte EMV_OP_ISO_9797_1_M1_VISA_CRYPTOGRAM_PADD_V10 = 127;

	/**
	 * ELO takes 7 after the 127 entry; PBC_EMV_PIN_BLOCK_OP_ELO below uses the same 7.
	 */
	public static final byte EMV_OP_ISO_9797_1_M2_ELO					= 7;

	/**
	 * EFT EMV DDA
	 */
	public static final byte EFT_EMV_DDA_OP_RSA_SIGN1 						= 1;

	/**
	 * EFT EMV
	 */
	public static final byte EFT_EMV_OP_CSR_VISA 							= 1;
	public static final byte EFT_EMV_OP_CSR_MASTER 							= 2;
	public static final byte EFT_EMV_OP_CSR_ELO 							= 3;

	/**
	 * ISO 9796
	 */
	public static final int CORE_P_ISO_9796_USER_ID_LEN						= 32;
	public static final int CORE_P_ISO_9796_USER_NAME_LEN					= 32;
	public static final int CORE_P_ISO_9796_KEY_LEN							= 512;
	public static final int CORE_P_ISO_9796_MIN_KEY_LEN						= 64;
	public static final int CORE_P_ISO_9796_EXPONENT_LEN					= 8;
	public static final int CORE_P_ISO_9796_MIN_EXPONENT_LEN				= 1;

	/**
	 * EFT EMV PIN Block
	 */
	public static final byte PBC_EMV_PIN_BLOCK_OP_COMMON					= 1;
	/**
	 * The PIN-block operation codes mirror the EMV_OP_ISO_9797_1_M2_* values 1-4 and 7.
	 */
	public static final byte PBC_EMV_PIN_BLOCK_OP_MCHIP						= 2;
	public static final byte PBC_EMV_PIN_BLOCK_OP_VISA						= 3;
	public static final byte PBC_EMV_PIN_BLOCK_OP_VISA_CRYPTOGRAM			= 4;
	public static final byte PBC_EMV_PIN_BLOCK_OP_ELO						= 7;

	public static final int	PBC_EMV_PIN_BLOCK_MAX_OUTPUT					= 64;

	
	/* *
	 * EMV operation derive keys
	 */
	public static final byte EMV_DERIVE_KEY_OP_XOR							= 1;
	public static final byte EMV_DERIVE_KEY_OP_ECB							= 2;

	/**
	 * Defining for PKCS#10
	 */
	public static final byte CORE_P10_CSR_VERSION1							= 0;

	/**
	 * Maximum distinguished-name length for a PKCS#10 request is 2048.
	 */
	public static final int CORE_P10_CSR_DN_MAX_LEN							= 2048;


	/**
	 * Defining for CSR Formats
	 */
	public static final int P10_CSR_DER 									= 1;			
	/**
	 * CSR output format is 1 for DER and 2 for PEM.
	 */
	public static final int P10_CSR_PEM 									= 2;			

	/**
	 * Defining for PKCS#8
	 */
	public static final int CORE_P8_EXPORT_PWD_LEN							= 16;


	/*
	 ***********************************************************************************************
	 * NETSEG DEFINES
	 ***********************************************************************************************
	 */
	public static final int ND_SPB_MSG_HEADER_V2_LEN 						= 588;
	/**
	 * 32768 is 2^15.
	 */
	public static final int ND_SPB_MAX_NOTIFY_DATA_SEG 						= 32768;
	/**
	 * 0x80000000 is negative as a Java int (-2147483648), so test this bit with a mask, not a sign
	 * comparison.
	 */
	public static final int ND_SPB_USE_CIP1									=	(0x80000000);
	/**
	 * These hash modes are not the ALG_ digest ids: SHA-1 is 2 in both, but SHA-256 is 3 here and
	 * 4 as ALG_SHA2_256.
	 */
	public static final int ND_SPB_HASH_MODE_SHA1							=	(2);
	public static final int ND_SPB_HASH_MODE_SHA256							=	(3);

	public static final int ND_SPB_REMOVE_PADDING							=	1;

	/*
	 * ND_TALK(SPB/Netbanking) DEFINES 
	 */
	public static final int	ND_SPB_OUT_NO_PADDING			 				=	1;
	public static final int ND_SPB_OUT_WITH_PADDING		 	 				=	2;
	public static final int ND_SPB_ISPB_LEN 								= 	8;
	public static final int ND_SPB_CA_LEN 									= 	2;
	public static final int ND_SPB_DOMAIN_MAX_LEN							= 	5;
	public static final int ND_SPB_SN_MAX_LEN 								= 	32;
	public static final int ND_SPB_ID_MAX_LEN 								= 	36;
	public static final int ND_SPB_MAX_SUBJECT 								= 	1024;
	public static final int ND_SPB_MAX_ISSUER 								= 	1024;
	public static final int ND_SPB_MAX_ALG_ID 								= 	256;

	/**
	 * SA TP KEY
	 */
	public static final int SA_TP_MAX_DES_LEN 								= 	17;
	/**
	 * Maximum lengths for token-provisioning fields.
	 */
	public static final int SA_TP_MAX_OFFSET_LEN 							= 	7;
	public static final int SA_TP_MAX_SERIAL_LEN 							= 	11;
	public static final int SA_TP_MAX_MKEY_LEN 								= 	33;
	public static final int SA_TP_MAX_OTP_LEN 								= 	7;
	public static final int SA_HOTP_CHAP_LEN 								= 	10;

	/**
	 * ND HOTP
	 */
	public static final int ND_OATH_PWD_ENV_LEN 							= 	16;
	public static final int ND_OATH_ENC_SEED_BLOB_LEN 						= 	32;
	public static final int ND_OATH_ENC_MOB_SEED 							= 	32;

	/**
	 * Defines for ISSUE_OATH_GENERATE_BLOB
	 */
	public static final int ISSUE_OATH_MIN_OTP_LEN 							= 	6;
	public static final int ISSUE_OATH_MAX_OTP_LEN 							= 	16;
	public static final int ISSUE_OATH_MAX_OTP_RETRY 						= 	129;

	/** 
	 * Support to SHA1, SHA256, SHA512
	 */
	public static final byte ISSUE_OATH_SHA1_LEN 							= 	20;
	/**
	 * 20, 32 and 64 all fit in a byte, whose positive maximum is 127.
	 */
	public static final byte ISSUE_OATH_SHA256_LEN 							= 	32;
	public static final byte ISSUE_OATH_SHA512_LEN 							= 	64;

	/*Defines to truncation*/	
	public static final byte ISSUE_OATH_DYN_TRUNC 							= 	16;
	/**
	 * These are the OATH issue defaults: a 30-second step, zero for HOTP, and a zero epoch held as
	 * a long.
	 */
	public static final int ISSUE_OATH_DEFAULT_TIME_STEP 					= 	30;
	public static final int ISSUE_OATH_HOTP_TS 								= 	0;
	public static final long ISSUE_OATH_HOTP_T0 							= 	0;
	public static final int ISSUE_OATH_INIT_MF 								= 	0;
	public static final int ISSUE_OATH_OUTPUT_BLOB_LEN 						= 	160;
											
	// Max PSK param supported by HSMS
	public static final int OATH_MAX_PSK_LEN 								= 	255;
	
	//Defines request to a blob generate OATH (Blob Format)
	public static final int ISSUE_OATH_GENERATE_HOTP						= 	1;
	/**
	 * Blob request kinds are sequential ids 1 to 4.
	 */
	public static final int ISSUE_OATH_GENERATE_TOTP						= 	2;
	public static final int ISSUE_OATH_IMPORT_HOTP							= 	3;
	public static final int ISSUE_OATH_IMPORT_TOTP							= 	4;
	
	/*
	 ***********************************************************************************************
	 * GENERAL DEFINES
	 ***********************************************************************************************
	 */
	public static final int DEFAULT_PORT									=	4433;	

	/*
	 * Limit Stats
	 */
	public static final int LST_NO_FILTER = 1,
							LST_FILTER = 2;

	/*
	 * Defines for SPB Functions
	 */
	public static final int SPB_GENERATE_KEY_NAME				= 1;
	public static final int SPB_GENERATE_CER_NAME				= 2;

	/*Defines for IP Filter*/
	public static final int D_IPF_ENABLE						= 1;
	/**
	 * IP filter operations are whole codes. 0x21, 0x2C and 0x37 overlap in bits, so compare them
	 * with ==.
	 */
	public static final int D_IPF_DISABLE						= 2;
	public static final int D_IPF_LIST							= 0x21;
	public static final int D_IPF_ADD							= 0x2C;
	public static final int D_IPF_DEL							= 0x37;
	
	/**
	 * DUK is 0, so it is selected when none of the mode bits below are set.
	 */
	public static final int NEW_DUKPT_MODE_DUK					= 0;
	/**
	 * 0x01 << 31 overflows into the sign bit, so this value is -2147483648 in Java. Test it with a
	 * mask, since any mode word that includes it is negative.
	 */
	public static final int NEW_DUKPT_MODE_EXP					= (0x01<<31);
	public static final int NEW_DUKPT_MODE_DE					= (0x01<<30);
	public static final int NEW_DUKPT_MODE_PEK					= (0x01<<29);
	public static final int NEW_DUKPT_MODE_MEK					= (0x01<<28);
	public static final int NEW_DUKPT_MODE_TMP					= (0x01<<27);
	
	/*
	 ***********************************************************************************************
	 * New Defines of ECDSA support
	 ***********************************************************************************************
	 */
	public static final int DN_GEN_KEY_KDF_RAW_SECRET			= 1; 
	/**
	 * The EC big-number size limit is 1024.
	 */
	public static final int DN_EC_MAX_BIG_NUM					= 1024;
	public static final int DN_EC_KEY_FIELD_TYPE_NOT_DEFINED	= 0;
	public static final int DN_EC_KEY_FIELD_TYPE_PRIME_FIELD	= 1;
	public static final int DN_EC_KEY_FIELD_TYPE_BINARY_FIELD	= 2;
	
	/**
	 * Big-number output is 1 for binary and 2 for hex.
	 */
	public static final int DN_BN_2_ARRAY_OUT_BIN				= 1;
	public static final int DN_BN_2_ARRAY_OUT_HEX				= 2;
	
	public static final int DN_EC_KEY_IN_FORMAT_DER				= 1;

	/**
	 * These are index constants for an array of EC curve values from 0 to 8.
	 */
	public static final int J_DN_EC_ARRAY_INDEX_A				= 0;
	public static final int J_DN_EC_ARRAY_INDEX_B				= 1;
	public static final int J_DN_EC_ARRAY_INDEX_COFACTOR		= 2;
	public static final int J_DN_EC_ARRAY_INDEX_ORDER			= 3;
	public static final int J_DN_EC_ARRAY_INDEX_P				= 4;
	public static final int J_DN_EC_ARRAY_INDEX_GEN_X			= 5;
	public static final int J_DN_EC_ARRAY_INDEX_GEN_Y			= 6;
	public static final int J_DN_EC_ARRAY_INDEX_PUB_POINT_X		= 7;
	public static final int J_DN_EC_ARRAY_INDEX_PUB_POINT_Y		= 8;
	/**
	 * The private value reuses index 7, the same index as PUB_POINT_X, so one array laid out with
	 * these indices holds either the private value or the public X coordinate, not both.
	 */
	public static final int J_DN_EC_ARRAY_INDEX_PRIV_VALUE		= 7;
	
	/*
	 * A Token support 
	 */
	public static final int DN_USR_A_TOKEN_KLEN					= 32;
	/**
	 * A-token key size is 32 and the challenge size is 16.
	 */
	public static final int DN_RND_CHAP_LEN						= 16;

	public static final byte DN_A_TOKEN_OP_ISSUE				= 1;
	public static final byte DN_A_TOKEN_OP_REVOKE				= 2;
	public static final byte DN_A_TOKEN_OP_LIST					= 3;
	/**
	 * -1 as a long marks an unlimited lifetime for a token.
	 */
	public static final long DN_A_TOKEN_INFINITE				= (-1);
	
	public static final int J_DN_A_TOKEN_LEN					= 80;
	/**
	 * Evaluated at compile time as 80 + 8 = 88.
	 */
	public static final int J_DN_A_TOKEN_FULL_LEN				= J_DN_A_TOKEN_LEN + 8;
	

	
	
	static{
		// Runs once when the class is initialised, before any native call or constant access that
		// triggers initialisation. System.loadLibrary maps the name to the platform file
		// (libTacNDJavaLib.so on Linux, TacNDJavaLib.dll on Windows) and searches
		// java.library.path. If the file is missing, UnsatisfiedLinkError is thrown and the class
		// cannot be used.
		System.loadLibrary("TacNDJavaLib");					
	}
	
	/**
	 * Declared static, so it can be called without an instance; its int return is a status for
	 * callers to compare with the codes above.
	 */
	public static native int J_DInitialize(int flags);
	
	/**
	 * Static counterpart to J_DInitialize, also called without an instance.
	 */
	public static native int J_DFinalize();
	
	/**
	 * Instance form; it needs an object, unlike the _Static variant below, which takes the same
	 * int code.
	 */
	public native String J_DGetErrorString(int error_code);
	
	/**
	 * Static form, callable before any instance exists, for example right after a failed static
	 * J_DInitialize.
	 */
	public static native String J_DGetErrorString_Static(int error_code);
	
	/**
	 * The flags argument is passed through to native code unchanged.
	 */
	public native String J_DGetLibVersion(int flags);
	
	/**
	 * Returns the version reported by native code; compare it with J_DGetJNIJarVersion for the
	 * Java-side string.
	 */
	public native String J_DGetJNIVersion(int flags);

	/**
	 * @return	the version string of this Java wrapper.
	 */
	public String J_DGetJNIJarVersion(){
		// Answered entirely in Java, with no native call.
		return m_strJNIVersion;
	}
	
/**
 * Returns a String and also takes an int[] error_code; because arrays are passed by reference,
 * that array is where a status can come back. infoType is an int that fits the HI_* bits.
 */
public native String J_DGetHsmInfo(byte session[],int infoType,int returnType,int error_code[]);

/**
 * synchronized native: the JVM takes this instance's monitor before entering native code. Two
 * threads opening sessions on the same object run one after the other, while separate instances do
 * not block each other.
 */
public synchronized native int J_DOpenSession(byte session[],int encMode,String userName,String sslCreds,String keyHash,int authMethod);

/**
 * Synchronized on the same instance monitor as J_DOpenSession, so these two never run at once on
 * one object.
 */
public synchronized native int J_DOpenSessionOtp(byte session[],int encMode,String userName,String otp,String otpApp,String addInfo,int authMethod);

/**
 * The third synchronized open method, taking an A-token byte[] in place of the password-style
 * strings.
 */
public synchronized native int J_DOpenSessionAtoken(byte session[],int encMode,byte aToken[],String userName,int authMethod);

/**
 * Not synchronized, so closing a session can run at the same time as an open on the same instance.
 */
public native int J_DCloseSession(byte session[],int operation);

public native int J_DCRLCertCheck(byte session[],String crl_file,String cert_file,String pem_file);

/**
 * Static and takes no session. It returns a String[] and reports through the int[] error and
 * actualSizeNSize arrays, which native code can write into.
 */
public static native String[] J_DECPrivateKey2Info(byte key[],int keyLen,int format,int error[],int flags,int outFlags,int actualSizeNSize[]);

/**
 * Public-key counterpart of J_DECPrivateKey2Info, with the same parameter shape.
 */
public static native String[] J_DECPublicKey2Info(byte key[],int keyLen,int format,int error[],int flags,int outFlags,int actualSizeNSize[]);

/**
 * The byte[] hash is caller-held and reused by the SetHashParam, GetHashParam, HashData and
 * DestroyHash calls below.
 */
public native int J_DCreateHash(byte[] session,int algID,byte data[],int dataLen,byte[] hash);

public native int  J_DSetHashParam(byte hash[],int paramType,byte param[],int paramLen,int flags);

/**
 * Returns the parameter as a byte[], with a status that can be returned through error[].
 */
public native byte[] J_DGetHashParam(byte hash[],int paramType, int paramLen,int error[]);

/**
 * Overloaded: the Java compiler picks this form or the one below by whether an index int is
 * supplied.
 */
public native int J_DHashData(byte hash[],byte[] data,int len,int flags);

/**
 * Same as the four-argument form plus an index.
 */
public native int J_DHashData(byte hash[],byte[] data,int len,int index,int flags);

public native int J_DDestroyHash(byte[]hash);

public native int J_DECParam2AlgId(byte buff[],int buffLen,int algId[],int flags);

public native int J_DECPubKeyDER2AlgId(byte[] key,int keyLen,int algID[],int flags);

/**
 * keyID is a caller-supplied byte[] that native code can fill, because arrays are passed by
 * reference.
 */
public native int J_DGenerateKey(byte[] session,String keyName,int algID,int options,byte[] keyID);

/**
 * Returns the material as a byte[], with the status in error_code.
 */
public native byte[] J_DGenerateKeyMaterial(byte[] session,int keyLength,int flags,int error_code[]);

public native int J_DGetUserKey(byte[] session,String keyName,int flags,byte[] keyID);

public native int J_DGetUserKeyOffline(byte[] session,String keyName,int algId,boolean offline,byte[] data,int dataLen,int options,byte[] keyID);

public native int J_DDestroyKey(byte[] session,int objHandle);

public native int J_DRemoveObj(byte[] session,String objName);

/**
 * Returns the names as a String[], with a status that can be returned through err.
 */
public native String[] J_DListObjs(byte[] session,int err[]);

/**
 * Several outputs travel back through arrays at once: dataLen, error, existObj and objData.
 */
public native String J_DGetKeyParam(byte[] session,int objName,byte[] dataSize,int[] dataLen,int[] error,boolean existObj[],int fieldId,int objData[]);

public native int J_DSetKeyParam(byte[] session,int fieldId,byte[] dataSize,int objData,int flags,boolean enable,String add,int objDataLen);

public native int J_DWriteFile(byte[] session,String filename,int dataLen,byte[] data);

/**
 * Returns the file contents as a byte[], with a status that can be returned through err.
 */
public native byte[] J_DReadFile(byte[] session,String filename,int err[]);

public native int J_DImportKey(byte[] session,String keyName,byte[] buffer,int bufferLen,int keyType,int options,byte[] hpp,int keyID,byte[] hppLen);

public native byte[] J_DExportKey(byte[] session,byte[] options,int hsmCred,int outputLen,int hsmCredLen[]);

public native int J_DImportPKCS12(byte[] session, String fileName,String pwd,String pid,int opt,String name);

public native byte[] J_DPKCS8ExportKey(byte[] session, String user_key,String wrap_passwd,int err[]);

public native int J_DPKCS8ImportKey(byte[] session, String  user_key,String wrap_passwd,int dec_algo,int  import_opt,byte enc_privkey[], int enc_privkey_length);

public native byte[] J_DSignXml(byte[] session,byte[] input,String user_key,int input_opt, byte[] signer_cert,int err[],int dig_sign,byte[] dig_ref,int dig_ref_len[]);

public native int J_DVerifySignedXml(byte[] session, String cid,int file,byte[] xmlLen,int cert,byte[]certs);

public native int J_DVerifySignedXmlEx(byte[] session, String cid,int option,byte[] genPIN,int input_hash,byte[] sign_len,String xmlID);

/**
 * Overloaded with the byte[]-returning J_DEncrypt below; the compiler picks one by the argument
 * list (seven arguments here, eight there).
 */
public native int J_DEncrypt(byte[] session,byte[] key,int algo,int flags,byte[] text,int input_length,int[] output);

/**
 * The result length can come back through the int[] argument.
 */
public native int J_DDecrypt(byte[] session,byte[] key,int algo,int flags,byte[] text,int []dincrypt);

/**
 * The byte[]-returning form; len can carry the output length.
 */
public native byte[] J_DEncrypt(byte[] session,byte[]key,int key_len,int algo,byte[] text,int iv,int options,int []len);

/**
 * Returns the signature as a byte[]; len_out can carry its size.
 */
public native byte[] J_DSignHash(byte[] session,byte[] digest,int digest_length,int len_out[]);

public native int J_DVerifySignature(byte[] session,byte[] hval,int hval_length,byte[] sgn,int sgn_length);

public native int J_DuplicateHash(byte[] hash, int hashLen, byte[] copy);

/**
 * The caller supplies rand and len; native code can fill rand in place.
 */
public native int J_GetRandom(byte[] session,byte[] rand,int len);

/**
 * sessionKeyLen is an int[] so the produced key length can come back alongside sessionKey.
 */
public native int J_DGenEcdhKey(byte[]session,int algId,String keyName,byte[]publicKey,int publicKeyLen,byte[]sessionKey,int []sessionKeyLen,int options);

public native int J_DCreateUser(byte[] session,String userName,String pwd,int message);

public native int J_DRemoveUser(byte[] session,String userName);

/**
 * Returns the names as a String[], with a status that can be returned through err.
 */
public native String[] J_DListUsers(byte[]session,int[] err);

public native int J_DSetUserParameter(byte[]session,int paramType,int userId,byte[] data,String userName,int dataLen,String pwd,int options);

/**
 * Seven separate int[] outputs, a1 through a7; each can carry one value back.
 */
public native int J_DGetStatInfo(byte[]session,int[] a1,int[] a2,int[] a3,int[] a4,int[] a5,int[] a6,int[] a7);

public native int J_DBackupData(byte[]session,String path,String pwd,int opt);

public native int J_DGetStatLogSize(byte[]session,int[] size);

public native int J_DTruncateLog(byte[]session);

/**
 * Returns the log bytes; the length can come back through the int[] argument.
 */
public native byte[] J_DGetStatLog(byte[]session,int start,int end,int[] lenght);

/**
 * Takes no session and works only on the given string.
 */
public native String J_DLogLineFormat(String log,int[] logSize);

public native int J_DAdmOperation(byte session[],int refId,int refType);

/**
 * Returns a byte[][], one array per item. op is a byte, the same type as DN_A_TOKEN_OP_ISSUE,
 * DN_A_TOKEN_OP_REVOKE and DN_A_TOKEN_OP_LIST.
 */
public native byte[][] J_DManageAToken(byte[]session,byte op,byte data[],int dataLen,int[] out);

public native int J_DEFTExportKey(byte[]session,byte p2,String p3,String p4,byte[] out,int[]out_len,byte[] p7,int safe_mode);

public native int J_DGetUserAcl(byte session[],String userName,int[] err);

/**
 * Eleven positional arguments after the session, mixing byte and long; argument order must match the
 * native side exactly.
 */
public native byte[] J_DOATHIssueBlob(byte[]session,String userName,int type,byte stepSize,byte[] seed,byte seedFormat,int timeInSeconds,long eventCounter,byte synchronize,long challenge,int otpFormat,int[] err);

public native byte[] J_DOATHCheckOTP(byte[]session,String userName,String otp,byte[] blob,int blobLen,int options,int[] err);

public native byte[] J_DOATHBlobResync(byte[]session,String userName,String tokenOtp,String otp,byte[] blob,int blobLen,int options,int[] err);

public native byte[] J_DOATHGetBlobSeed(byte[]session,String userName,byte[] blob,int blobLen,int[] err);

public native int J_DOATHResync(byte[]session,String userName,String tokenOtp,String otp,int hint);

public native int J_DUnassignToken(byte[]session,int type,String userName);

public native int J_DAssignToken(byte[]session,String userName,int type,byte oathType,byte seedLen,byte[] seed,byte seedFormat,int authTimeInSeconds,long eventCounter);

/**
 * Takes no session and computes from its string and int arguments only.
 */
public native String J_DSPBCalculateObjectId(String p1,String p2,int p3,int p4,int[]p5);

public native String J_DSPBGenerateKey(byte[]session,String p2,int p3,int p4,int[]p5);

public native byte[] J_DSPBGenerateCSR(byte[]session,String type,byte name,String otp,int options,int param,int OtpLen[]);

public native int J_DSPBImportPKCS12(byte[]session,byte p2,String p3,String keyName,String password,String fileName,int options);

public native byte[] J_DExportPKCS12(byte[]session,String keyName,String certName,String password,String fileName,int options,int[] err);

public native int J_DSPBImportCertificate(byte[]session,byte personalType,String p3,byte[] certificate,int certificateLen,String keyName,int options);

public native int J_DSPBActivateCertificate(byte[]session,String groupName,String keyName,int options);

public native byte[] J_DSPBGetCertificate(byte[]session,String keyName,int options,int[] err);

public native int J_DSPBSetISPBMap(byte[]session,String p2,String p3,String p4,int p5);

/**
 * The names mark a staged Init, Cont, End sequence over one session. Nothing in this class
 * enforces that order, so the caller must keep it.
 */
public native int J_DSPBEncodeInit(byte[]session,String senderKey,String destEntry,int dataLen,byte outputBuffer,byte isCtr,byte[] ctx,int options);

/**
 * Each chunk's output can come back in out, with its size in len.
 */
public native int J_DSPBEncodeCont(byte[]session,byte[] data,int dataLen,byte[] out,int[] len);

/**
 * The final output can come back through out and outLen.
 */
public native int J_DSPBEncodeEnd(byte[]session,byte[] out,int outLen[]);

/**
 * Decode counterpart of J_DSPBEncodeInit, following the same staged order with no enforcement
 * here.
 */
public native int J_DSPBDecodeInit( byte []session,String groupCertName,String userKeyName,byte[] header,int headerLen,byte padCompare,byte algCompare,int dataLen,byte[] ctx,int keyBitsSize);

/**
 * Returns the decoded chunk as a byte[]; outLen can carry its size.
 */
public native byte[] J_DSPBDecodeCont(byte[]session,byte[] data,int dataLen,int[] outLen);

/**
 * Takes only the session and returns an int.
 */
public native int J_DSPBDecodeEnd(byte[]session);

public native String J_DGenerateCVV(byte[]session,String p2,String p3,String p4,String p5,int p6,int[]err);

public native int J_DVerifyCVV(byte[]session,String p2,String p3,String p4,String p5,String p6,int p7);

public native String[] J_DGeneratePIN(byte[]session,String pan,String keyName,int outLen,int pinFormat,String offset,int pvki,int[]err);

public native byte[] J_DPINBlockTranslate(byte[] session,String pan,String p3,int sourceFormat,String p5,byte buffer[],int pinBlockFmt,int bufferLen[]);

public native int J_DVerifyPINBlock(byte[] session,String pan,String wkPEK,String pvk,String offSet,byte[]buffer,int block);

/**
 * Takes no session: seven key-part arrays and a shared length.
 */
public native int J_DEFTCheckKeyParts(int keyType,byte[]zmk_comp1,byte[]zmk_comp2,byte[]zmk_comp3,byte[]zmk_comp4,byte[]zmk_comp5,byte[]zmk_comp6,byte[]zmk_comp7,int len);

public native int J_DEFTImportKey(byte[] session,String key_type,int key_name,byte[] keyPart1,byte[] keyPart2,byte[] keyPart3,byte[] keyPart4,byte[] keyPart5,byte[] keyPart6,byte[] keyPart7,int msg);

/**
 * Takes no session; errcode can carry the status back.
 */
public native String J_DGenerateDUKPT(byte[] bdkName,byte[]ksn,byte[]algId,int hack,int[]errcode);

public native String J_DGenerateBDKName(byte[]session,int bdkName);

public native String J_DGenerateDUKPTName(byte[]session,byte[]dukptName,int options);

public native byte[] J_DEFTExportZPK(byte[]session,String zpkKey,int[]checksum,int[] checkLenght,int messageLen,int[]errcode);

public native String J_DGeneratePVV(byte[]session,String pan,byte wpKey,String lenPVV,String pvvKey,int messageLen,int[]errcode);

public native byte[] J_DGenerateDAC(byte[]session,String authCode,String output,byte[]lenOutput,int messageLen,int[]errcode);

public native int J_DVerifyDAC(byte[]session,String pin,String pvv,byte[]lenPVV,byte[] dac,int messageLen);

public native byte[] J_DSignSDA(byte[]session,String keyName,byte[]data,int dataLen,byte[]dac,int flags,int[]errcode);

public native byte[] J_DGenerateDDA_ICCCert(byte[]session,byte psn,String ac_key,String out,int lenOut,byte[]messageLen,int len,int[]errcode);

public native byte[] J_DGenerateICCMK(byte[]session,byte pan,String psn,String msk_sm,String kk,byte[]qtd,int lenTag,int[]errcode);

public native byte[] J_DGenerateEMV_HMAC(byte[]session,byte emv_arqc,String pan,String psn,byte[]data,byte[] pan1,int dataLen,byte[] atc,int len,int[]errcode);

public native int J_DCheckIDN(byte[]session,String ac_mk,String pan,byte[] psn,byte[]tlv,byte[]data, byte[]dataSize,int len);

public native byte[] J_DEncryptEMV(byte[]session,byte emv_arqc,String mk_ac,byte[] emvOpt,byte emvOpt1,String input,byte[] pan1,String psn,byte[] message,int out,byte[]outLen,byte[]emvOpt2,int len,int[]errcode);

public native byte[] J_DGenerateEMV_CSR(byte[]session,byte type,String mk_ac,byte[] ac_issuer_key,byte[]msk_sm,byte[] kk,byte[] IN,int len,int[]errcode);

public native byte[] J_DGenerateEMV_CSREx(byte[]session,byte type_of_op,String mk_ac,byte[]ac_issuer_key,byte[] msk_sm,byte[]kk,byte[]IN1,byte[]psn,int len,int[]errcode);

/**
 * Takes no session and computes from the key and data arrays given.
 */
public native byte[] J_DMAC_ISO9797_1_Met2(int algId,byte[]key,int keyLength,byte[]data,int dataLength,int[]errcode);

/**
 * flags is an int and fits the TAC_MOD_CORE_P7_* bits.
 */
public native byte[] J_DPKCS7Sign(byte[]session,String name,String usr,String sign,int signLenght,byte[] data,int dataLen,int flags,int[]errcode);

public native int J_DGenerateMapObj(byte[]session,String key_type,String key_name,int pkcs11_map,String pkcs11_map_length,int create);

public native int J_DRemoveMapObj(byte[]session,String name);

/**
 * version is a byte, matching CORE_P10_CSR_VERSION1. format is an int and fits P10_CSR_DER or
 * P10_CSR_PEM.
 */
public native byte[] J_DGeneratePKCS10CSR(byte[]session,String keyName,byte version,String dn,int format,int flags,int[]errcode);

}//end of class
