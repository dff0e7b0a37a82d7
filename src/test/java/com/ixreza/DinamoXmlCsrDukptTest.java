/*
 * Checks three features through a Dinamo session: certificate requests for an RSA and an EC key
 * carry the requested subject and verify with the key's exported public part; XML signatures
 * validate and then fail once a signed value changes; and a DUKPT initial key derived from an
 * imported base key equals fixed expected bytes. Each test logs in as a new user with a
 * counter-made name, so tests sharing one HSM never meet each other's keys.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DinamoXmlCsrDukptTest {

	/**
	 * Reads the exported bytes as an X.509 SubjectPublicKeyInfo, so exportKey with blob type 8
	 * must return that encoding or generatePublic throws.
	 */
	static PublicKey publicKey(Dinamo d, String name, String alg) throws Exception {
		return KeyFactory.getInstance(alg, new org.bouncycastle.jce.provider.BouncyCastleProvider())
				.generatePublic(new X509EncodedKeySpec(d.exportKey(name, 8)));
	}

	@Test
	void certificateRequestsForExistingKeysVerify() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("p10"), "password1");
		d.createKey("rsa", 5, false);
		d.createKey("ec", 31, false);
		for (String[] k : new String[][] { { "rsa", "RSA" }, { "ec", "EC" } }) {
			PKCS10CertificationRequest req = new PKCS10CertificationRequest(
					d.generatePKCS10CSR(k[0], "/C=BR/O=Org/CN=" + k[0], 1));
			// The slash-separated subject comes back in the same RDN order, formatted with commas,
			// as X500Name prints it.
			assertEquals("C=BR,O=Org,CN=" + k[0], req.getSubject().toString());
			assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(publicKey(d, k[0], k[1]))));
		}
	}

	static boolean valid(byte[] xml, PublicKey key) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		// A DOM parsed without a schema has no ID attributes, so without this the "#i1" reference
		// could not be resolved during validation.
		Element item = (Element) doc.getElementsByTagName("item").item(0);
		item.setIdAttribute("Id", true);
		DOMValidateContext ctx = new DOMValidateContext(key,
				doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
	}

	@Test
	void xmlSignaturesValidateAndDetectChanges() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("xml"), "password1");
		d.createKey("signer", 6, false);
		PublicKey pub = publicKey(d, "signer", "RSA");
		X509Certificate cert = new Certs("XML CA").certify("CN=signer", pub);
		byte[] xml = "<doc><item Id=\"i1\"><value>100</value></item><other>x</other></doc>".getBytes("UTF-8");
		// Compared after the loop to show that the two signXML calls leave no more handles open
		// than before.
		int handles = Hsms.handles();
		// "" signs the whole document and "#i1" signs only the item element; the uri is also the
		// assertion message, so a failure names its case.
		for (String uri : new String[] { "", "#i1" }) {
			byte[] signed = d.signXML("signer", 4, uri, xml, cert.getEncoded());
			assertTrue(valid(signed, pub), uri);
			// The changed value lies inside the item element, which both references cover, so each
			// signed form must now fail.
			byte[] changed = new String(signed, "UTF-8").replace(">100<", ">900<").getBytes("UTF-8");
			assertFalse(valid(changed, pub), uri);
		}
		assertEquals(handles, Hsms.handles());
	}

	@Test
	void dukptDerivesTheInitialKeyOfTheStandardExample() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("dukpt"), "password1");
		byte[] ksn = hex("FFFF9876543210E00000");
		byte[] ksi = hex("FFFF987654");
		// Stored under the name derived from ksi, which is the name generateDUKPT looks the base
		// key up by.
		d.importKey(d.generateBDKName(ksi), 4, 2, hex("0123456789ABCDEFFEDCBA9876543210"), false);
		String name = d.generateDUKPT(ksi, ksn, 1);
		assertEquals(d.generateDUKPTName(ksi, ksn), name);
		assertArrayEquals(hex("6AC292FAA1315B4D858AB3A3D7D5933A"), d.exportKey(name, 4));
	}

	/**
	 * Two hex digits per byte, so "FF98" gives {-1, -104}; an odd trailing digit is dropped, and a
	 * non-hex digit makes parseInt throw.
	 */
	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
