/*
 * Runs HTTP(S) exchanges with the server: a GET or form-encoded POST that returns the body as a
 * UTF-8 string, a byte-for-byte download into a caller's stream, and a multipart upload of text
 * fields followed by one file. Each public method opens its own connection, sets timeouts and
 * "Connection: close", and reads the status code. It reads the body only on 200 and otherwise
 * throws IOException carrying the code, except that the POST string variant returns null on 500.
 * Connections are disconnected in finally. The POST body comes from getPOSTQuery and the upload
 * body from transformParamsToMultipart, and the multipart header and closing line share
 * BOUNDARY_STRING.
 */
package com.lorrorio.gminy.io;

import android.util.Log;

import com.lorrorio.gminy.utils.NameValuePair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Klasa zapewniajaca komunikacje z systemem Gminy
 */
public class Downloader {
	
	/**
	 * Set only after the socket factory has been installed, so a failed attempt leaves it false
	 * and the next call tries again.
	 */
	private static boolean alreadyTrusted = false;
	
	private static final String TAG = "gminylog";
	
	/**
	 * Used by both downloadString overloads; downloadFile uses its own 60 s and sendFileToServer
	 * its own 90 s.
	 */
	private static final int CONN_TIMEOUT_MILLIS = 30000;
	
	/**
	 * String pozwalający rozpoznać początek i koniec części dzielny pliku.
	 */
	public static final String BOUNDARY_STRING =  "y*a*r";
	
	/**
	 * Conf SSL z domyślną weryfikacją certyfikatu i nazwy hosta...
	 */
	private static void trustCertificateFromValidHostName(){

		// Shared static guard, so once setup has succeeded, later calls return at once and do not
		// replace the default factory.
		if(alreadyTrusted) return;
		
		try {
			// Passing null key and trust managers to init makes the context use the platform's
			// default ones. The default factory applies to HttpsURLConnection instances created
			// afterwards anywhere in the process.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom() );
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			alreadyTrusted = true;
		} catch (Exception e) {
			// The exception is only printed; alreadyTrusted stays false and nothing reaches the
			// caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * Download plain string from server
	 * @param pUrlStr - URL from which we get response
	 * @return string received from server
	 * @throws IOException
	 * @throws Exception
	 */
	public static String downloadString(String pUrlStr) throws IOException,Exception{
		Log.v(TAG,"URL : "+pUrlStr);
        String stringReceived = "";
        
        HttpsURLConnection urlConn = null;
        InputStream is = null;
        Reader reader = null;
        
         try {
        	 URL url= new URL(pUrlStr);
        	 
        	 // The URL must be https: for an http URL openConnection returns a plain
        	 // HttpURLConnection, and this cast throws ClassCastException before any request is
        	 // sent.
        	 urlConn = (HttpsURLConnection) url.openConnection(); // czy zmienic na HttpUrlConnection ???
        	 
        	 urlConn.setConnectTimeout(CONN_TIMEOUT_MILLIS);
        	 urlConn.setReadTimeout(CONN_TIMEOUT_MILLIS);
        	 urlConn.setDoInput(true);
        	 urlConn.setUseCaches(false);
        	 urlConn.setRequestProperty("Connection", "close");
        	 
        	 //begin connection
        	 int response = urlConn.getResponseCode();
        	 // Only 200 counts as success; any other code, such as 201 or 404, reaches the throw
        	 // below.
        	 if(response == HttpURLConnection.HTTP_OK){
        		 Log.v(TAG, "response: " + response);
        		 
        		 is = urlConn.getInputStream();
        		 // The body is always decoded as UTF-8, whatever charset the response header
        		 // declares.
        		 reader = new InputStreamReader(is, "UTF-8");
        		 char[] buffer = new char[1024];
        		 StringBuilder sb = new StringBuilder();
        		 int numRead;
        		 do{
        			 // read returns -1 only at end of stream, and that ends the loop; a 0-length
        			 // read appends nothing and the loop continues.
        			 numRead = reader.read(buffer,0,1024);
        			 if(numRead>0){
        				 sb.append(buffer,0,numRead);
        			 }
        		 } while(numRead >= 0);
        			 stringReceived = sb.toString();
        			 // Long bodies are logged in 4000-char pieces. For 9500 chars, chunkCount = 2
        			 // and the pieces are [0,4000), [4000,8000) and [8000,9500). For exactly 8000
        			 // chars, i = 2 gives max 12000 >= 8000, so an empty last piece is logged.
        			 if(sb.length() > 4000){
        				 Log.v(TAG, "sb.length = " + sb.length());
        				 int chunkCount = sb.length() / 4000;     // integer division
        				         for (int i = 0; i <= chunkCount; i++) {
        				             int max = 4000 * (i + 1);
        				             if (max >= sb.length()) {
        				                 Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" 
        				                         + sb.substring(4000 * i));
        				             } else {
        				                  Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" 
        				                         + sb.substring(4000 * i, max));
        				             }
        				         }
        			 } else{
        				 Log.v(TAG, "Otrzymany string: " + stringReceived);
        			 }
        		 
        		reader.close();  		 
        		is.close();
        	 } else{// nie jest HttpURLConnection.HTTP_OK
        		 throw new IOException("HTTP response code: " + response);
        	 	}
         } finally{
        	 if(urlConn != null){
        		 urlConn.disconnect();
        	 }
         }
         // Returns "" only when a 200 response had an empty body; every other code throws.
         return stringReceived;
    }
	
	/**
	 * Download plain string from server, post request!!!
	 * @param pUrlStr - URL from which we get response
	 * @param pPostParamList - array with post key-valus pairs
	 * @return string received from server
	 * @throws IOException
	 * @throws Exception
	 */
	public static String downloadString(String pUrlStr, List<NameValuePair> pPostParamList) throws IOException,Exception{
		Log.v(TAG,"  URL : "+pUrlStr);
        String stringReceived = "";
        
        HttpsURLConnection urlConn = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        InputStream is = null;
        Reader reader = null;
        
        try {	
        	 //preparing post body
        	String postBodyStr = null;
        	int httpResponseCode;
        	 
        	// A null list leaves postBodyStr null, so no body is written and the request keeps the
        	// default GET method. An empty list gives "", which still makes a POST with an empty
        	// body.
        	if(pPostParamList != null) postBodyStr = getPOSTQuery(pPostParamList);
        	Log.v(TAG,"   post : " + postBodyStr);
        	
        	URL url= new URL(pUrlStr);
        	urlConn = (HttpsURLConnection) url.openConnection(); // czy zmienic na HttpUrlConnection ???
      	 
        	urlConn.setConnectTimeout(CONN_TIMEOUT_MILLIS);
        	urlConn.setReadTimeout(CONN_TIMEOUT_MILLIS);
        	urlConn.setDoInput(true);
        	urlConn.setUseCaches(false);
        	urlConn.setRequestProperty("Connection", "close");
        	
        	//writing post body
        	if(postBodyStr !=null ){
        		// Method and doOutput must be set before getOutputStream. The body is written and
        		// closed before getResponseCode, which sends the request and waits for the reply.
        		urlConn.setRequestMethod("POST");
	            urlConn.setDoOutput(true);
	            os = urlConn.getOutputStream();
	            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	            writer.write(postBodyStr);
	            writer.close();
	            os.close();
        	}
        	 
        	//begin connection
        	httpResponseCode = urlConn.getResponseCode();
        	Log.v(TAG,"   httpResponseCode : " + httpResponseCode);
            // A 500 response returns null instead of throwing. Callers must tell null (500) apart
            // from "" (empty 200 body) and from IOException (any other non-200 code).
            if (httpResponseCode == 500) {  // server error
                return null;
            }
        	
        	if(httpResponseCode == HttpURLConnection.HTTP_OK){
        		is = urlConn.getInputStream();
        		reader = new InputStreamReader(is, "UTF-8");
        		char[] buffer = new char[1024];
        		StringBuilder sb = new StringBuilder();
        		int numRead;
        		do{
        			numRead = reader.read(buffer,0,1024);
        			if(numRead>0){
        				sb.append(buffer,0,numRead);
        			}
        		} while(numRead >= 0);
        			stringReceived = sb.toString();
        			// Same 4000-char chunked logging as the GET overload.
        			if(sb.length() > 4000){
        				Log.v(TAG, "sb.length = " + sb.length());
        				int chunkCount = sb.length() / 4000;     // integer division
        				        for (int i = 0; i <= chunkCount; i++) {
        				            int max = 4000 * (i + 1);
        				            if (max >= sb.length()) {
        				                Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" 
        				                        + sb.substring(4000 * i));
        				            } else {
        				                 Log.v(TAG, "chunk " + i + " of " + chunkCount + ":" 
        				                        + sb.substring(4000 * i, max));
        				            }
        				        }
        			} else{							
        				Log.v(TAG, "Otrzymany string: " + stringReceived);
        			}
        		 
        		reader.close();  		 
        		is.close();
        	} else{
        		throw new IOException("HTTP response code: " + httpResponseCode);
        	}
        } finally{
        	if(urlConn != null){
        		urlConn.disconnect();
        	}
        }
        // The string read from a 200 response.
        return stringReceived;
    }
	
	/**
	 * Pobiera plik z serwera i zapisuje go do podanego strumienia
	 * @param pUrlStr - adres z którego pobrać plik
	 * @param pFos - strumień do któyrego zapisac plik
	 * @throws IOException 
	 * @throws Exception
	 */
	public static void downloadFile(String pUrlStr, FileOutputStream pFos) throws IOException,Exception{
		Log.v(TAG,"URL : "+pUrlStr);
        
        HttpURLConnection urlConn = null;
        InputStream is = null;
        
        try {
        	 URL url = new URL(pUrlStr);
        	 // Cast to the HttpURLConnection superclass, so both http and https URLs work here.
        	 urlConn = (HttpURLConnection) url.openConnection();
        	 
        	 urlConn.setConnectTimeout(60000);
        	 urlConn.setReadTimeout(60000);
        	 urlConn.setDoInput(true);
        	 urlConn.setUseCaches(false);
        	 urlConn.setRequestProperty("Connection", "close");
        	 
        	 //begin connection
        	 int response = urlConn.getResponseCode();
        	 if(response == HttpURLConnection.HTTP_OK){
        		 
        		 Log.v(TAG, "response: " + response);
        		 
        		 is = urlConn.getInputStream();
        		 
        		 byte[] buffer = new byte[1024];
        		 int numRead;
        		 
        		 // Bytes are copied as they arrive, without any decoding, in reads of up to 1024
        		 // bytes until read returns -1.
        		 do{
        			 numRead = is.read(buffer,0,1024);
        			 if(numRead > 0){
        				 pFos.write(buffer,0,numRead);
        			 }
        		}while(numRead >= 0);
        		
        		is.close();
        		pFos.flush();
        		
        		 Log.v(TAG, "OK!");
        	 } 
        	 else{
        		 throw new IOException("HTTP response code: " + response);
        	 }
        	 
        } finally{
        	if(urlConn != null){
        		urlConn.disconnect();
        	}
        }
        // pFos is closed only after a successful copy. When an exception propagates, this line is
        // not reached, and the caller still owns and must close the stream.
        if(pFos != null){
        	pFos.close();
        }
    }
	
	/**
	 * Wysyla plik na serwer POST
	 * @param pUrlStr adres URL
	 * @param pFileName - nazwa pliku
	 * @param pPostParamList parametry post
	 * @param pFile -- file
	 * @return - String received
	 * @throws IOException
	 * @throws Exception
	 */
	public static String sendFileToServer(String pUrlStr, String pFileName, List<NameValuePair> pPostParamList , File pFile) throws IOException,Exception{
		String stringReceived;
		
		Log.v(TAG,"URL : "+pUrlStr+"\n pFileName: " + pFileName); 
		
        HttpURLConnection urlConn = null;
        
        OutputStream os = null;
        InputStream is = null;
        Reader reader = null;
        OutputStreamWriter oswriter=null;
        FileInputStream fileInputStream = null;
        
        try{
        	 URL url = new URL(pUrlStr);
        	 urlConn = (HttpURLConnection) url.openConnection();
        	 
        	 urlConn.setConnectTimeout(90000);
        	 urlConn.setReadTimeout(90000);
        	 urlConn.setDoInput(true);
             urlConn.setDoOutput(true);
             urlConn.setUseCaches(false);
             urlConn.setRequestMethod("POST");
                 
             // This boundary must match the one used in the body by transformParamsToMultipart and
             // by the closing line below.
             urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY_STRING); 
             
             urlConn.setRequestProperty("Connection","close");
                 
             os = urlConn.getOutputStream();
             // Text parts pass through this writer while the file header and bytes go straight to
             // os. The flush after the write is what puts the text ahead of the file bytes;
             // without it, buffered characters could land after them.
             oswriter = new OutputStreamWriter(os,"UTF-8");
             
             // pPostParamList must not be null, because the helper iterates it directly.
             String postBodyStr = transformParamsToMultipart(pPostParamList);
             
             Log.v(TAG,"Tekst MULTIPART: \n" + postBodyStr);
             
             oswriter.write(postBodyStr);
             oswriter.flush();             
             
             Log.v(TAG,"Tekst wyslany.");             
             
             //writing FILE
             os.write(("Content-Disposition: file; name=\"Filedata\";filename=\"" + pFileName + "\"\r\n" + "Content-Type:image/jpeg\r\n\r\n").getBytes("UTF-8"));          
             
             int chunkSize = 10240; // buffer
             int remainingFileSize;
             int numRead;

             // get bytes to be read as chunks
             remainingFileSize = (int)pFile.length();
             Log.v(TAG,"Laczny rozmiar pliku: " + remainingFileSize);
             
             // Reads are capped by the bytes still expected. For a 25000-byte file, the reads are
             // 10240, 10240 and then min(4520, 10240) = 4520. Remaining then hits 0, the next read
             // asks for 0 bytes and returns 0, and the loop ends.
             chunkSize = Math.min(remainingFileSize, chunkSize);

             // For an empty file chunkSize is 0, the first read returns 0, and no file bytes are
             // sent; only the part header and the closing boundary go out.
             byte[] buffer = new byte[chunkSize];
             fileInputStream = new FileInputStream(pFile);

             numRead = fileInputStream.read(buffer, 0, chunkSize);

             while (numRead > 0) {
                 os.write(buffer, 0, numRead);
                 Log.v(TAG,"wyslano: "+numRead);
                 remainingFileSize = remainingFileSize - numRead;

                 chunkSize = Math.min(remainingFileSize, chunkSize);
                 numRead = fileInputStream.read(buffer, 0, chunkSize);
             }

             fileInputStream.close();
             
             // closing boundary of the multipart body
             os.write(String.format("\r\n--%s--\r\n", BOUNDARY_STRING).getBytes("UTF-8"));
             os.flush();
             os.close();
             // Nulled after closing the output stream, before the response is read.
             os = null;
             Log.v(TAG,"Wyslane!");
        	 
        	 // Responses from the server (code and message)
             int response = urlConn.getResponseCode();   
             if(response == HttpURLConnection.HTTP_OK){
	        	 Log.v(TAG, "response: " + response);
	    		 
	    		 is = urlConn.getInputStream();
	    		 reader = new InputStreamReader(is, "UTF-8");
	    		 StringBuilder sb = new StringBuilder();
	    		 // The response is read in 128-char pieces, decoded as UTF-8.
	    		 char[] buffer2 = new char[128];
	    		 do{
	    			 numRead = reader.read(buffer2,0,128);
	    			 if(numRead > 0){
	    				 sb.append(buffer2,0,numRead);
	    			 }
	    		 }while(numRead >= 0);
	    		 
	    		 stringReceived = sb.toString();
	    		 Log.v(TAG, "response str: " + stringReceived);
	    		 
	        	 reader.close();
	        	 is.close();  
             } else{// nie jest HttpURLConnection.HTTP_OK
	        		 throw new IOException("HTTP response code: " + response);
	        }
        } finally{
        	if(urlConn != null){
        		urlConn.disconnect();
        	}
        	// Closes the file on the exception path too; on success it was already closed, and
        	// closing a FileInputStream again has no effect.
        	if(fileInputStream != null){
        		fileInputStream.close();
        	}
        }

        return stringReceived;
	}	
	
	/**
	 * Method for transforming String pairs to POST query
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static String getPOSTQuery(List<NameValuePair> pPostParamList) throws UnsupportedEncodingException,Exception{
		try{
			StringBuilder result = new StringBuilder();
	        boolean first = true;

	        // Pairs are joined with "&" and each name and value is encoded as UTF-8 form data. For
	        // example, [("a","x y"), ("b","ł")] gives "a=x+y&b=%C5%82".
	        for (Iterator<NameValuePair> it = pPostParamList.iterator(); it.hasNext();)
	        {
	            NameValuePair item = it.next();
	            if (first)
	                first = false;
	            else
	                result.append("&");

	            result.append(URLEncoder.encode(item.getName(), "UTF-8"));
	            result.append("=");
	            result.append(URLEncoder.encode(item.getValue(), "UTF-8"));
	        }
	        return result.toString();
		} catch (UnsupportedEncodingException e){
			// Rethrown unchanged so that it is not wrapped by the generic catch below.
			throw e;
		} catch (Exception e){
			// przy nullPointerException lub zlym poscie np. brak req paru itd.
			throw new Exception("Exception in SenderDownloader.getPOSTQuery(). Missing param?");
		} 
	}
	
	/**
	 * Builds the text part of the multipart body with names and values inserted without escaping.
	 * For the single pair ("id","7") the result is "--y*a*r\r\nContent-Disposition: form-data;
	 * name=\"id\"\r\n\r\n7\r\n--y*a*r\r\n\r\n--y*a*r\r\n". sendFileToServer writes the file part
	 * header directly after this text. A null list throws when the iterator is requested.
	 */
	private static String transformParamsToMultipart(List<NameValuePair> pPostParamList) throws UnsupportedEncodingException,Exception{
		StringBuilder result = new StringBuilder();
		String leadingString= "--" + BOUNDARY_STRING + "\r\n";
		String trailingString =  "\r\n--" + BOUNDARY_STRING + "\r\n";
		String dispoString = "Content-Disposition: form-data; name=";
		String dispoDoublecomma = "\"";
		String dispoEndline = "\r\n\r\n";

		result.append(leadingString);
		
		for (Iterator<NameValuePair> it = pPostParamList.iterator(); it.hasNext();)
		{
			
			NameValuePair item = it.next();
			
			result.append(dispoString).append(dispoDoublecomma).append(item.getName()).append(dispoDoublecomma).append(dispoEndline);
			result.append(item.getValue());
			result.append(trailingString);
		}
	    // An extra boundary line after the loop; for an empty list the result is just the leading
	    // line followed by this one.
	    result.append(trailingString);
		return result.toString();
	}
}
