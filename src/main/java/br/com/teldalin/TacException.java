package br.com.teldalin;

/**
 * Every message is built with a native error-string lookup, so constructing one needs TacNDJavaLib
 * to be available.
 */
public class TacException extends Exception {
	 
	int m_nError = 0;
	String m_strDescription = null;
    static final long serialVersionUID = -2085673985L;

    /**
     * Construtor de exceções.
     * @param  strDescription String da mensagem desejada.
     * @param  nError         Número do erro.
     */
    public TacException(String strDescription, int nError){
        // Message format: "<description>. Error: <lookup text>(<code>)".
        super(strDescription + ". Error: " + TacNDJavaLib.J_DGetErrorString_Static(nError) + "(" + nError + ")");
        this.m_nError = nError;
        this.m_strDescription = strDescription;
    }

    /**
     * Construtor que recebe o código de erro a fim de empacotar uma mensagem de erro.
     * @param  nError Número do erro.
     */
    public TacException(int nError){
        // The looked-up text also serves as the detailed description.
        super(TacNDJavaLib.J_DGetErrorString_Static(nError) + "(" + nError + ")");
        this.m_nError = nError;
        this.m_strDescription = TacNDJavaLib.J_DGetErrorString_Static(nError);
    }

    /**
     * Construtor que passa uma exception de throwble.
     * @param e Exception throwable a ser lançada.
     */
    public TacException(Throwable e) {
        // Leaves the code 0 and the description null; getErrorString still looks up code 0.
        super(e);
    }

    /**
     * Construtor de exceções com uma exceção prévia.
     * @param  strDescription String da mensagem desejada.
     * @param  nError         Numero do erro detectado.
     * @param  e              Exceção lançada.
     */
    public TacException(String strDescription, int nError, Throwable e){
        super(strDescription + ". Error: " + TacNDJavaLib.J_DGetErrorString_Static(nError) + "(" + nError + ")", e);
        m_nError = nError;
        m_strDescription = strDescription;
    }

    /**
     * Obtém o referente erro.
     * @return Inteiro com erro.
     */
    public int getErrorNumber(){
        return m_nError;
    }

    /**
     * Obtém a string descrevendo o erro.
     * @return String da mensagem de erro.
     */
    public String getErrorString() {
        // Re-queries the library on each call instead of reusing the constructor's text.
        return TacNDJavaLib.J_DGetErrorString_Static(m_nError);
    }

    /**
     * Obtém a descrição detalhada da exceção.
     * @return String da mensagem de erro.
     */
    public String getErrorDetailedDesc(){
        return m_strDescription; 
    }
}
