package br.com.teldalin.provider.netdfence;

//
// Class the represents a BER value
//
public class BERValue	
{
	public int nType = 0;
	public int nLenght = 0;
	public Object objValue = null;
}
