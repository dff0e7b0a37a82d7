/*
 * Turns a numeric error code from the security layer into an exception that also carries an SPB
 * code and an SPB description. The constructors that take a number pass it to TacException and
 * then map it through convertError. The Throwable constructor skips that mapping, so its SPB
 * fields keep their starting values. Codes with no explicit case fall to a generic SPB code.
 */
package br.com.teldalin;

/**
 * Classe de exceções com códigos de erro do SPB.
 */
public class TacSPBException extends TacException {

	 private static final long serialVersionUID = 1L;
	 private int m_codSPB = 0;
	 /**
	  * Together with the zero code, this no-error text survives only when the exception is built
	  * from a Throwable.
	  */
	 private String m_descSPB = "Sem erros, seguranc\u0327a conferida";
	 
	 public TacSPBException(String strDescription, int nError) {
	        super(strDescription, nError);
	        // Field initializers have already run after super() returns, so the values set here
	        // are not overwritten by the defaults.
	        convertError(nError);
	    }

	    public TacSPBException(int nError) {
	        super(nError);
	        convertError(nError);
	    }

	    public TacSPBException(Throwable e){
	        super(e);
	    }

	    /**
	     * Every branch sets both the code and the description as a pair. For example, 5592 gives
	     * 9915 with the message about the length not being a multiple of 8.
	     */
	    private void convertError(int nError){		
			switch(nError) {
			case 5581:
				m_codSPB = 9901;
				m_descSPB = "Tamanho do cabeçalho de segurança zerado ou incompatível com os possíveis";
				break;		
				
			case 5582:
				m_codSPB = 9902;		
				m_descSPB = "Versão inválida ou incompatível com o tamanho e/ou conexão";
				break;		
				
			case 5585:
				m_codSPB = 9903;		
				m_descSPB = "Algoritmo da chave do destinatário inválido ou divergente do certificado";
				break;		
				
			case 5586:
				m_codSPB = 9904;		
				m_descSPB = "Algoritmo simétrico inválido";
				break;		
				
			case 5583:
				m_codSPB = 9919;		
				m_descSPB = "Indicação de uso específico inválida ou incompativel";
				break;		
				
			case 5587:
				m_codSPB = 9905;	
				m_descSPB = "Algoritmo da chave do certificado digital da Instituição inválido ou divergente do certificado";
				break;
				
			case 5537:
				m_codSPB = 9906;		
				m_descSPB = "Algoritmo de \"hash\" não corresponde ao indicado ou é inválido";
				break;		
				
			case 5588:
				m_codSPB = 9907;		
				m_descSPB = "Código da PC do certificado do destinatário inválido";
				break;		
				
			case 5591:
				m_codSPB = 9908;		
				m_descSPB = "Número de série do certificado do destinatário inválido (não foi emitido pela AC)";
				break;		
				
			case 5589:
				m_codSPB = 9909;		
				m_descSPB = "Código da PC do certificado inválido";
				break;		
				
			case 5590:
				m_codSPB = 9910;		
				m_descSPB = "Número de série do certificado digital da Instituição inválido (não foi emitido pela AC)";
				break;		
			
			case 5107:
				m_codSPB = 9911;
				m_descSPB = "Criptograma de autenticação da Mensagem inválido ou com erro";
				break;		
				
			case 5004:
				m_codSPB = 9912;		
				m_descSPB = "Certificado na\u0303o e\u0301 do emissor da mensagem (titular da fila no MQ)";
				break;
				
			case 5308:
				m_codSPB = 9913;		
				m_descSPB = "Erro na extração da chave simétrica";
				break;		
			
			case 5592:
				m_codSPB = 9915;			
				m_descSPB = "Tamanho da mensagem não múltiplo de 8 bytes";
				break;		
				
			case 5037:
				m_codSPB = 9917;		
				m_descSPB = "Certificado usado está vencido ou revogado pela Instituição";
				break;
			
			// These three input codes share SPB code 61, the only result outside the 99xx range.
			case 5593:
			case 5594:
			case 5595:
				m_codSPB = 61;		
				m_descSPB = "Caractere Unicode inválido";
				break;
		
			// Any unlisted code, 5584 for example, ends up as 9918.
			default:
				m_codSPB = 9918;
				m_descSPB = "Erro genérico de software da camada de segurança";
				break;	
				
			}
		} 

		/**
		 * Returns 0 when the exception was built from a Throwable.
		 */
		public int getErrorSPBNumber() {
			return m_codSPB;
		}

		public String getErrorSPBDescription() {
			return m_descSPB; 
		}

}
