/*
 * Counts failed URLs from performance data into six error categories and exposes each total
 * through a getter. addPerformanceData walks every record of data type 1, resolves each of its
 * failure infos to the failed HttpTestURL, classifies it with getErrorType and increments the
 * matching counter. Counters only grow, so repeated calls add up across several PerformanceData
 * objects; nothing here resets them.
 */
package syteto.webadmininterface;

import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.IOException;

public class ClientErrorSummaryStatistic {

   /**
    * These are the category codes returned by getErrorType and switched on in addPerformanceData.
    * They run from 1 to 6, and any other value reaching addPerformanceData raises a
    * RuntimeException.
    */
   public static final int ERROR_TYPE_CLIENT_IP_OVERLOAD = 1;
   public static final int ERROR_TYPE_IP_FAILURE         = 2;
   public static final int ERROR_TYPE_TIMEOUT            = 3;
   public static final int ERROR_TYPE_HTTP_FAILURE       = 4;
   public static final int ERROR_TYPE_CONTENT_FAILURE    = 5;
   public static final int ERROR_TYPE_OTHER              = 6;

   /**
    * There is one running total per category. Each starts at zero and only addPerformanceData
    * increments it.
    */
   private int clientIpOverloadErrorCount = 0;
   private int ipFailureErrorCount        = 0;
   private int timeoutErrorCount          = 0;
   private int httpFailureErrorCount      = 0;
   private int contentFailureErrorCount   = 0;
   private int otherErrorCount            = 0;

   public ClientErrorSummaryStatistic() {
      super();
   }

   public void addPerformanceData(PerformanceData performanceData) {
   // Add PerformanceData statistic to this ClientErrorSummaryStatistic
      PerformanceDataRecord performanceDataRecordList[] = performanceData.getPerformanceDataRecord();
      for (int performanceDataRecordIndex = 0; performanceDataRecordIndex < performanceDataRecordList.length; performanceDataRecordIndex++) {
         // Only records whose data type is 1 have their failure infos counted; all other records
         // are skipped.
         if (performanceDataRecordList[performanceDataRecordIndex].getDataType() == 1) {
            PerformanceDataRecordFailureInfo failureInfoList[] = performanceDataRecordList[performanceDataRecordIndex].getFailureInfo();
            for (int failureInfoIndex = 0; failureInfoIndex < failureInfoList.length; failureInfoIndex++) {
               try {
                  // A failure info whose URL is null, or whose lookup throws IOException, adds
                  // nothing to any counter, and the loop continues with the next failure info.
                  HttpTestURL url = performanceDataRecordList[performanceDataRecordIndex].getFailedUrl(failureInfoList[failureInfoIndex]);
                  if (url != null) {
                     int errorType = getErrorType(url);
                     switch (errorType) {
                        case ERROR_TYPE_CLIENT_IP_OVERLOAD: clientIpOverloadErrorCount++; break;
                        case ERROR_TYPE_IP_FAILURE:         ipFailureErrorCount++;        break;
                        case ERROR_TYPE_TIMEOUT:            timeoutErrorCount++;          break;
                        case ERROR_TYPE_HTTP_FAILURE:       httpFailureErrorCount++;      break;
                        case ERROR_TYPE_CONTENT_FAILURE:    contentFailureErrorCount++;   break;
                        case ERROR_TYPE_OTHER:              otherErrorCount++;            break;
                        default: throw new RuntimeException("Internal Error: invalid error type " + errorType);
                     }
                  }
               } catch (IOException e) {}
            }
         }  
      }
   }

   // Maps the status of a failed URL to one of the ERROR_TYPE_* categories.
   static public int getErrorType(HttpTestURL url) {
      // The raw status is tested first, and the status type decides only when the status matches
      // none of the listed negative codes. Example: status -2 gives ERROR_TYPE_TIMEOUT whatever
      // the status type; an unlisted status with status type 14 gives ERROR_TYPE_CONTENT_FAILURE;
      // an unlisted status with status type 11 falls through both switches to ERROR_TYPE_OTHER.
      switch(url.getStatus()) {
         case -100: return(ERROR_TYPE_OTHER);
         case -99:  return(ERROR_TYPE_OTHER);
         case -98:  return(ERROR_TYPE_CLIENT_IP_OVERLOAD);
         case -12:  return(ERROR_TYPE_IP_FAILURE); 
         case -11:  return(ERROR_TYPE_IP_FAILURE); 
         case -10:  return(ERROR_TYPE_IP_FAILURE); 
         case -9:   return(ERROR_TYPE_IP_FAILURE); 
         case -8:   return(ERROR_TYPE_IP_FAILURE); 
         case -7:   return(ERROR_TYPE_HTTP_FAILURE); 
         case -2:   return(ERROR_TYPE_TIMEOUT); 
         case -1:   return(ERROR_TYPE_OTHER);
         default: break;   
      }
      // Every return in this method is one of the six category constants, so addPerformanceData's
      // default branch cannot be reached through this method.
      switch(url.getStatusType()) {
         case 10: return(ERROR_TYPE_HTTP_FAILURE);
         case 12: return(ERROR_TYPE_CONTENT_FAILURE);
         case 14: return(ERROR_TYPE_CONTENT_FAILURE);
         case 16: return(ERROR_TYPE_CONTENT_FAILURE);
         case 18: return(ERROR_TYPE_CONTENT_FAILURE);
         case 19: return(ERROR_TYPE_CONTENT_FAILURE);
         case 20: return(ERROR_TYPE_CONTENT_FAILURE);
         default: break;   
      }
      return(ERROR_TYPE_OTHER);
   }

   public int getClientIpOverloadErrorCount() {
      return(clientIpOverloadErrorCount);
   }

   public int getIpFailureErrorCount() {
      return(ipFailureErrorCount);
   }

   public int getTimeoutErrorCount() {
      return(timeoutErrorCount);
   }

   public int getHttpFailureErrorCount() {
      return(httpFailureErrorCount);
   }

   public int getContentFailureErrorCount() {
      return(contentFailureErrorCount);
   }

   public int getOtherErrorCount() {
      return(otherErrorCount);
   }

} // end of class
