/*
 * Appends timestamped lines to one shared log file whose path and level come from
 * ConfigurationBag, so loading this class also loads the configuration. The level helpers filter
 * by the configured level and hand on to LogMessage or LogBuffer, which write the header, pad the
 * cause column and write the text. All writers are synchronized on the class; when a write fails
 * with no open file they reopen through Init and retry at most once.
 */
package br.com.teldalin.provider.netdfence;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Log 
{
        /**
         * Same values as ConfigurationBag's public level constants, which is what lets the
         * configured level be compared here.
         */
        private static final int LOG_INFO = 1;
        private static final int LOG_WARNING = 2;
        private static final int LOG_ERROR = 3;
        private static final int LOG_DEBUG = 4;

        private static final String LOG_INFO_NAME = "I";
        private static final String LOG_WARNING_NAME = "W";
        private static final String LOG_ERROR_NAME = "E";
        private static final String LOG_DEBUG_NAME = "D";

        /**
         * Error level until Init runs; Init takes the configured level before opening the file, so
         * it applies even when opening fails.
         */
        private static int nDebugLevel = LOG_ERROR;

    	private static RandomAccessFile LogFile = null;
        /**
         * Width the cause column is padded to: a 19-character cause gets 31 spaces, a cause of 50
         * or more a fixed nine.
         */
        private static int nMinFormatSize = 50;
        static
        {
            Init();
            
        }
        /**
         * Opens only when no file is open yet, seeks to the end so lines are appended, and returns
         * true just when it opened one. An IOException leaves LogFile null and returns false.
         */
        static 
        synchronized
        boolean Init()
        {
            boolean bRet = false;
              if (null == LogFile)
            {
                try
                {
                   ConfigurationBag cfg = ConfigurationBag.getInstance();

                    nDebugLevel = cfg.getLogLevel();

                    LogFile = new RandomAccessFile(cfg .getLogFile(), "rw");

                    LogFile.seek(LogFile.length());
                    bRet = true;
                }
                catch (IOException e)
                {

                }
            }
            return bRet;
        }
        
        /**
         * Writes fixed placeholders for the thread and cause fields and always the error tag,
         * padding with 44 spaces because the placeholder cause is six characters.
         */
        public static
        synchronized
        void LogMessage(String szMessage) 
        {
            try
            {
                if (null != szMessage)
                {
                    GregorianCalendar date = new GregorianCalendar();

                    // Calendar months are zero-based, hence the + 1; fields are not zero-padded,
                    // so five past nine prints as 9:5.
                    LogFile.writeBytes("["+date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1 ) + "/" + date.get(Calendar.YEAR) + " " + 
                            date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND) + "] " +
                            "[pid] " +
                            LOG_ERROR_NAME + " [" + "method" + "] ");
                    for (int i = 0; i < nMinFormatSize - "method".length(); i++)
                        LogFile.writeBytes(" ");
                    LogFile.writeBytes(szMessage + "\r\n");
                } 
            }
            catch (Exception e)
            {
                // A write with no open file throws NullPointerException and lands here; the
                // recursive retry is bounded because a successful Init leaves LogFile set. Other
                // failures with a file open drop the message.
                if (null == LogFile)
                    if (true == Init())
                         {
                         LogMessage(szMessage); 
                     }
            }
        }

        public static
        synchronized
        void LogMessage(String szMessage, String szLogLevelName, String szCause) 
        {
            try
            {
                if (null != szMessage)
                {
                    GregorianCalendar date = new GregorianCalendar();

                    // Thread id is zero-padded to four digits, so thread 7 prints as [0007].
                    LogFile.writeBytes("["+date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1 ) + "/" + date.get(Calendar.YEAR) + " " + 
                            date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND) + "] " +
                            "["+String.format("%04d", Thread.currentThread().getId()) + "] " +
                            szLogLevelName + " [" + szCause + "] ");
                    if (nMinFormatSize > szCause.length())
                        for (int i = 0; i < nMinFormatSize - szCause.length(); i++)
                            LogFile.writeBytes(" ");
                    else
                         LogFile.writeBytes("         ");
                    LogFile.writeBytes(szMessage + "\r\n");
                } 
            }
            catch (Exception e)
            {
                if (null == LogFile)
                    if (true == Init())
                         {
                         LogMessage(szMessage, szLogLevelName, szCause); 
                     }
            }
        }
        public static
        synchronized    
        void LogBuffer(String szMessage, byte [] buffer, String szLogLevelName, String szCause) 
        {
            try
            {
                // Nothing is written for a null buffer, even when a message is given; the thread
                // field is always 0000.
                if (null != buffer)
                {
                    GregorianCalendar date = new GregorianCalendar();

                    LogFile.writeBytes("["+date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1 ) + "/" + date.get(Calendar.YEAR) + " " + 
                            date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND) + "] " +
                            "["+String.format("%04d", 0) + "] " +
                            szLogLevelName + " ["+szCause+"] ");

                    if (nMinFormatSize > szCause.length())
                        for (int i = 0; i < nMinFormatSize - szCause.length(); i++)
                            LogFile.writeBytes(" ");
                    else
                         LogFile.writeBytes("         ");

                    LogFile.writeBytes(szMessage + " : " + "\r\n");
                    LogFile.writeBytes(Log.getHexString(buffer));

                    LogFile.writeBytes("\r\n");
                } 
            }
            catch (Exception e)
            {
                if (null == LogFile)
                    if (true == Init())
                         {
                         LogBuffer(szMessage,buffer,szLogLevelName,szCause); 
                     }
            }

        }
        /**
         * The checks are equality tests, not thresholds: level 1 or 4 prints info, 1, 2 or 4
         * warnings, any of 1 to 4 errors, and only 4 debug lines and buffers.
         */
        public static void LogInfoMessage (String szMessage, String szCause) 
        {
            if ((LOG_INFO == nDebugLevel) || (LOG_DEBUG== nDebugLevel))
                LogMessage (szMessage, LOG_INFO_NAME,szCause);
        }
        public static void LogWarningMessage (String szMessage, String szCause) 
        {
            if ((LOG_INFO == nDebugLevel) || (LOG_WARNING == nDebugLevel) || (LOG_DEBUG== nDebugLevel))
                LogMessage (szMessage, LOG_WARNING_NAME,szCause);
        }
        public static void LogErrorMessage (String szMessage, String szCause) 
        {
            if ((LOG_INFO == nDebugLevel) || (LOG_WARNING == nDebugLevel) || (LOG_ERROR == nDebugLevel) || (LOG_DEBUG== nDebugLevel))
                LogMessage (szMessage, LOG_ERROR_NAME,szCause);
        }
        public static void LogDebugMessage (String szMessage, String szCause) 
        {
            if (LOG_DEBUG == nDebugLevel)
                LogMessage (szMessage, LOG_DEBUG_NAME,szCause);
        }

        public static void LogDebugBuffer (String szMessage, byte [] buffer, String szCause) 
        {
            if (LOG_DEBUG == nDebugLevel)
                LogBuffer (szMessage, buffer, LOG_DEBUG_NAME,szCause);
        }

        /**
         * Each byte is masked to 0..255 and offset by 0x100 so its hex form has three digits, then
         * the leading 1 is dropped: 0x0a gives "10a" then "0a", -1 gives "1ff" then "ff".
         */
        public static String getHexString (byte [] data) throws Exception
        {
                String	szHexString = "";
                String	tmp = "";
                int		nCnt = 0;

                for (nCnt = 0; nCnt < data.length; nCnt++)
                {
                   tmp = Integer.toString((data[nCnt] & 0xff) + 0x100, 16).substring(1);
                   szHexString += tmp;
                }

                return szHexString;
        }
    
}
