package br.com.teldalin.provider.netdfence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

//
// Class that implements Basics Encode/Decode Rules
//
public class BER
{
	// BER tags
	public static final int BER_INTEGER 			= 0x02;
	public static final int BER_BIT_STRING 		= 0x03;
	public static final int BER_OCTET_STRING 		= 0x04;
	public static final int BER_NULL 				= 0x05;
	public static final int BER_OBJECT_IDENTIFIER 	= 0x06;
	public static final int BER_SEQUENCE 			= 0x10;
	public static final int BER_SET 				= 0x11;
	public static final int BER_PRINTABLE_STRING 	= 0x13;
	public static final int BER_T61_STRING 		= 0x14;
	public static final int BER_IA5_STRING 		= 0x16;
	public static final int BER_UTC_TIME 			= 0x17;
	public static final int BER_CONSTRUCTED 		= 0x20;

	// SNMP
	public static final int SNMP_IPADDRESS 			= 0x40;
	public static final int SNMP_COUNTER 			= 0x41;
	public static final int SNMP_GAUGE 				= 0x42;
	public static final int SNMP_TIMETICKS 			= 0x43;

//  Add a BER NULL to the Stream
//
//  Params: ostream - the stream to which the primitive will be added
//
	public static void Encode(OutputStream ostream) throws IOException
	{
		ostream.write(BER_NULL);
		ostream.write(0);
	}

//  Add to the Stream the BER primitive passed as int parameter
//
//  Params: ostream - the stream to which the primitive will be added
//         n - a primitive int to be BER encoded
//
	public static void Encode(OutputStream ostream, int n) throws IOException
	{
		ostream.write(BER_INTEGER);

		int pii = 0;
		byte pi[] = new byte[8];

		long ln1 = (n < 0 ? -1 : 0);
		long ln2 = ln1 & 0x80;

		while(pii == 0 || n != ln1 || ((pi[pii-1] & 0x80) != ln2))
		{
			pi[pii++] = (byte)(n & 0xff);
			n >>= 8;
		}

		ostream.write(pii);
		for(int j = pii - 1; j >= 0; j--)
			ostream.write(pi[j]);
	}

//  Add to the Stream the BER primitive passed as BigInteger parameter
//
//  Params: ostream - the stream to which the primitive will be added
//         pbi - a primitive BigInteger to be BER encoded
//
	public static void Encode(OutputStream ostream, BigInteger pbi) throws IOException
	{
		byte[] pi = pbi.toByteArray();
		ostream.write(BER_INTEGER);
		WriteLen(ostream, pi.length);
		ostream.write(pi);
	}

//  Add to the Stream the BER primitive passed as String
//
//  Params: ostream - the stream to which the primitive will be added
//         pszStr - a primitive string to be BER encoded
//
	public static void Encode(OutputStream ostream, String pszStr) throws IOException
	{
		ostream.write(BER_OCTET_STRING);
		WriteLen(ostream, pszStr.getBytes().length);
		ostream.write(pszStr.getBytes());
	}

	//  Add to the Stream the BER printable string passed
	//
	//  Params: ostream - the stream to which the primitive will be added
	//         pszStr - a primitive string to be BER encoded
	//
	public static void EncodePrintableString(OutputStream ostream, String pszStr) throws IOException
	{
	ostream.write(BER_PRINTABLE_STRING);
	WriteLen(ostream, pszStr.getBytes().length);
	ostream.write(pszStr.getBytes());
	}

	//  Add to the Stream the BER IA5 string passed
	//
	//  Params: ostream - the stream to which the primitive will be added
	//         pszStr - a primitive string to be BER encoded
	//
	public static void EncodeIA5String(OutputStream ostream, String pszStr) throws IOException
	{
	ostream.write(BER_IA5_STRING);
	WriteLen(ostream, pszStr.getBytes().length);
	ostream.write(pszStr.getBytes());
	}

//  Add to the Stream the array of byte as a BER constructed sequence
//
//  Params: ostream - the stream to which the primitive will be added
//         pb - a primitive array of byte to be BER encoded
//
	public static void Encode(OutputStream ostream, byte[] pb) throws IOException
	{
		ostream.write(BER_SEQUENCE | BER_CONSTRUCTED);
		WriteLen(ostream, pb.length);
		ostream.write(pb);
	}

//  Add to the Stream the BER primitive passed as a primitive tag and array of byte
//
//  Params: ostream - the stream to which the primitive will be added
//  		pb - a primitive array of byte to be BER encoded
//  		nTag - the primitive tag
//
	public static void Encode(OutputStream ostream, byte[] pb, int nTag) throws IOException
	{
		ostream.write((byte)nTag);
		WriteLen(ostream, pb.length);
		ostream.write(pb);
	}

//  Add to the Stream the BER primitive passed as OID
//
//  Params: ostream - the stream to which the primitive will be added
//         pszOID - a primitive OID to be BER encoded
//
	public static void EncodeOID(OutputStream ostream, int[] pszOID) throws IOException
	{
		if (pszOID.length > 1)
		{
			ByteArrayOutputStream ost = new ByteArrayOutputStream();
			ost.write(pszOID[0] * 40 + pszOID[1]);

			byte numebr[] = new byte[5];
			for (int i = 2; i < pszOID.length; i++)
			{
				int vl = pszOID[i];
				if(vl!=0)
				{
					int byteCount = 0;
					while (vl != 0)
					{
						numebr[byteCount] = (byte)(vl & 0x7f);
						vl >>= 7;
						byteCount++;
					}
					for (int j = byteCount - 1; j > 0; j--)
						ost.write(numebr[j] | 0x80);
					ost.write(numebr[0]);
				}
				else
					ost.write(0);
			}
			byte [] pbNum = ost.toByteArray();
			ostream.write(BER_OBJECT_IDENTIFIER);
			WriteLen(ostream, pbNum.length);
			ostream.write(pbNum);
		}
	}

	//  Encode the length primitive passed to the stream passed
	//
	//  Params: ostream - the stream to which the primitive will be added
   //         nLen - a primitive int to be BER encoded
	//
	public static void WriteLen(OutputStream ostream, int nLen) throws IOException
	{
		// Simple DER length.
		if (nLen <= 127)
		{
			ostream.write((byte)nLen);
		}
		else
		{
			int nBytes = 1;

			if (nLen >= 0x1000000)
				nBytes = 4;
			else if (nLen >= 0x10000)
				nBytes = 3;
			else if (nLen >= 0x100)
				nBytes = 2;

			ostream.write((byte)(nBytes | 0x80));

			for (int i = (nBytes - 1) * 8; i >= 0; i -= 8)
				ostream.write((byte)(nLen >> i));
		}
	}

//  Decode the BER value in the stream passed
//
//  Params: istream - the stream from which the BER is gotten
//
	public static BERValue Decode(InputStream istream) throws IOException
	{
		BERValue tm = new BERValue();

		tm.nType = istream.read();
		tm.nLenght = istream.read();

		// Simple DER length
		if (tm.nLenght> 0x7f)
		{
			int len = 0;
			tm.nLenght ^= 0x80; // discard most significant bit

			for (int i =0; i < tm.nLenght; i++)
				len = len*0x100 + istream.read();
			tm.nLenght = len;
		}
		byte pb[] = new byte[tm.nLenght];
		istream.read(pb);

		switch (tm.nType)
		{
			case BER_INTEGER:
			case SNMP_COUNTER:
			case SNMP_GAUGE:
			case SNMP_TIMETICKS:
			{
				int nRet = 0;

				if ((pb[0] & 0xff & 0x80) != 0)
					nRet =-1;

				for (int i =0; i < tm.nLenght; i++)
					nRet = (nRet << 8) | (pb[i] & 0xff);
				tm.objValue = new Integer(nRet);
				break;
			}

			case BER_OCTET_STRING:
			{
				tm.objValue = new String(pb);
				break;
			}

			case BER_OBJECT_IDENTIFIER:
			{
				int [] pRet = new int[64];
				int i = 0, j = 0, k = 0, ynum = 0, iso;
				iso = pb[i++] & 0xff;

				// first byte holds the first two arcs
				pRet[j++] = iso / 40;
				pRet[j++] = iso % 40;

				while (i < tm.nLenght)
				{
					ynum = 0;
					do
					{
						k = pb[i++] & 0xff;
						ynum = (ynum << 7) + (k & 0x7f);
					}
					while ((k & 0x80) != 0);

					pRet[j++] = ynum;
				}
				int [] pid = new int[j]; // tamanho correto
				System.arraycopy(pRet,0,pid,0,j);
				tm.objValue = pid;
				break;
			}

			case SNMP_IPADDRESS:
			{ // nao implementado ainda
				tm.objValue = pb; // 4 bytes de um int
				break;
			}

			default:
			{
				tm.objValue = pb;
			}
		}
		return tm;
	}
}
