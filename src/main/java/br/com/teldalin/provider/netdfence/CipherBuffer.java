/*
 * Collects input into whole blocks of m_blockSize bytes for a block operation. update and add
 * without the final flag return the whole blocks available so far and keep the rest in m_buffer;
 * when holdFinalBlock is set, an exact multiple of blocks keeps its last block back, so that block
 * reaches finalPart. finalPart returns all buffered bytes followed by the new input and empties
 * the buffer. A null return means nothing is ready to send.
 */
package br.com.teldalin.provider.netdfence;

public class CipherBuffer
{
    private int     m_blockSize         = 0;
    /**
     * When true, the last complete block is kept back instead of being returned by an update.
     */
    private boolean m_holdFinalBlock    = false;
    /**
     * Bytes carried between calls; after an update it holds fewer than m_blockSize bytes, or
     * exactly m_blockSize when holdFinalBlock is set, and it is null when empty.
     */
    private byte[]  m_buffer            = null;

    public CipherBuffer( 
                        int         blockSize,
                        boolean     holdFinalBlock )
    {
        m_blockSize         = blockSize;
        m_holdFinalBlock    = holdFinalBlock;
    }

    /**
     * Final call: returns everything still buffered plus this input and leaves the buffer empty
     * for reuse.
     */
    public byte[] finalPart(
                            byte[] input
                        )
    {
        return add(input, true);
    }

    public byte[] finalPart(
                            byte[] input, 
                            int inputOffset,
                            int inputLen
                        )
    {
        return add(input, inputOffset, inputLen, true);
    }

    public byte[] update(
                        byte[] input
                        )
    {
        return add(input, false);
    }

    public byte[] update(byte[] input, 
                        int inputOffset, int inputLen)
    {
        return add(input, inputOffset, inputLen, false);
    }

    /**
     * A null array is treated as zero-length input, so finalPart(null) still flushes whatever is
     * buffered.
     */
    public byte[] add(  byte[] myBytes, 
                        boolean isFinalPart)
    {   
        if (null == myBytes)
            return add(myBytes, 0, 0, isFinalPart);
        else
            return add(myBytes, 0, myBytes.length, isFinalPart);
    }

    /**
     * Copies the buffered bytes to the start of outBuffer, which must be at least as long as the
     * buffer; the new input is then placed after them.
     */
    private void copyBuffer(final byte[] outBuffer)
    {
        if (m_buffer != null)
        {
            if (outBuffer != null)
                System.arraycopy(m_buffer, 0, outBuffer, 0, m_buffer.length);
        }
    }

    /**
     * A non-final call with null or zero-length input returns null and leaves the buffer
     * unchanged.
     */
    public byte[] add(
                        final byte[] bytesPassedIn,
                        final int    offsetPassedIn,
                        final int    lengthPassedIn,
                        final boolean isFinalPart
                    )
    {
        byte bytesOut[] = null; 
        byte newBuffer[] = null;
        int outLen=0;
        int newLen=0;

        // 1. Create the new bytes[] to be sent off
        if ((0 != lengthPassedIn && null != bytesPassedIn) || isFinalPart)
        {
            int myBufferLength=0;

            if (null != m_buffer)
                myBufferLength = m_buffer.length;

            if (isFinalPart)
            {
                // With nothing buffered and a whole array given, the caller's own array is
                // returned without a copy; this includes an empty array, which comes back as
                // itself.
                if (m_buffer==null && 0 == offsetPassedIn &&
                    null!= bytesPassedIn && bytesPassedIn.length == lengthPassedIn)
                {
                    bytesOut = bytesPassedIn;
                }
                else
                {
                    // With no buffered bytes and no input, bytesOut stays null, so an empty final
                    // part returns null.
                    if (0 < lengthPassedIn + myBufferLength)
                    {
                        bytesOut = new byte[lengthPassedIn + myBufferLength];
                        copyBuffer(bytesOut);
                    }
                    if (lengthPassedIn>0)
                        System.arraycopy(bytesPassedIn, offsetPassedIn, bytesOut, myBufferLength, lengthPassedIn);
                }
                m_buffer = null;
            }
            else
            {
                // Check the remaining to see if only one block
                if ((m_blockSize == lengthPassedIn + myBufferLength))
                {
                    // Example with blockSize 16 and 10 bytes buffered: adding 6 bytes totals 16,
                    // which is returned as one block, or, when holding, stored as the buffer with
                    // null returned.
                    if (m_holdFinalBlock==false)
                    {
                        // Exactly one block: send it back
                        {
                            bytesOut = new byte[m_blockSize];
                            copyBuffer(bytesOut);
                            System.arraycopy(bytesPassedIn, offsetPassedIn, bytesOut, myBufferLength, lengthPassedIn);
                        }
                        m_buffer = null;
                    }
                    else
                    {
                        // Hold the original block
                        newBuffer = new byte[lengthPassedIn + myBufferLength];
                        copyBuffer(newBuffer);
                        System.arraycopy(bytesPassedIn, offsetPassedIn, newBuffer, myBufferLength, lengthPassedIn);
                        m_buffer = newBuffer;
                    }
                }

                // Example with blockSize 16, 5 bytes buffered and 30 passed in: total 35,
                // remainder 3, so 32 bytes are returned (5 buffered plus 27 input) and the last 3
                // input bytes stay buffered.
                if (m_blockSize < lengthPassedIn + myBufferLength)
                {
                    // Is there leftover data?
                    int remainingLength=0;

                    // The out buffer holds whole blocks, the new buffer holds the leftover data.
                    remainingLength = (lengthPassedIn + myBufferLength) % m_blockSize;
                    if (0 != remainingLength)
                    {
                        outLen = (lengthPassedIn + myBufferLength) - remainingLength;
                        newLen = remainingLength;
                    }
                    else //0 == remainingLength
                    {
                        // If the value is a multiple of the block size then set remainingLength
                        // to the block size and round outLen down by one block size
                        if (m_holdFinalBlock)
                        {
                            // Example with blockSize 16 and a total of 32: 16 bytes are returned
                            // and the last 16 are held back for finalPart.
                            remainingLength = m_blockSize;
                            outLen = (lengthPassedIn + myBufferLength);
                            outLen -= m_blockSize;
                            newLen = remainingLength;
                        }
                        else
                        {
                            outLen = lengthPassedIn + myBufferLength;
                            newLen = remainingLength;
                        }
                    }

                    // Set the bytes to be sent off
                    bytesOut = new byte[outLen];

                    copyBuffer(bytesOut);
                    
                    // Keep the trailing leftover bytes in a new buffer
                    if (newLen>0)
                    {
                        newBuffer = new byte[newLen];
                        // The leftover always fits in the tail of the new input, because the old
                        // buffer is at most one block and the total exceeds one block.
                        System.arraycopy(bytesPassedIn, offsetPassedIn + lengthPassedIn-newLen, newBuffer, 0, newLen);
                    }
                    System.arraycopy(bytesPassedIn, offsetPassedIn, bytesOut, myBufferLength, lengthPassedIn-newLen);

                    if (newLen>0)
                        m_buffer = newBuffer;
                    else
                        m_buffer = null;
                    
                }
                else
                {
                    if (m_blockSize > lengthPassedIn + myBufferLength)
                    {
                        // Below one block nothing is returned; the input is just appended to the
                        // buffer.
                        newBuffer = new byte[lengthPassedIn + myBufferLength];
                        copyBuffer(newBuffer);
                        System.arraycopy(bytesPassedIn, offsetPassedIn, newBuffer, myBufferLength, lengthPassedIn);
                        m_buffer = newBuffer;
                    }
                }
            }
        }

        return bytesOut;

    }

}
