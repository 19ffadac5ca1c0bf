/*
 * Drives one static KNET WinEPTS POS client that every instance and static method shares. The
 * constructor pings that client. If there is no answer, it reads KNET_API_Config.xml for the
 * address, port, node and debug settings and then opens the connection; if reading fails, it falls
 * back to fixed local defaults. Payment, Void and PinpadInit each ping first, then send an
 * Authorization with fixed codes and set POS.lastMsg to the WINEPTS_READY description. These calls
 * depend on the client having been configured, either by the constructor or by the static setters.
 */
package com.evvato.jax.service;

import KNET_WinEPTS_API.Authorization;
import KNET_WinEPTS_API.Helper;
import KNET_WinEPTS_API.POS;
import KNET_WinEPTS_API.Receipt;

import com.evvato.jax.dict.ResponseCodeIPOS;
import com.evvato.utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Wrapper around the KNET WinEPTS POS client.
 */
public class AmxWinEPTS_Wrapper {
	private static final Logger LOG = Logger.getLogger(AmxWinEPTS_Wrapper.class);
	
	public AmxWinEPTS_Wrapper() {
		LOG.info(" ------ AmxWinEPTS_Wrapper Start ------ ");
		// Stays false when POSClient is null, so a missing client also takes the configuration
		// path.
		Boolean machineStatus=Boolean.FALSE;
		if(POSClient != null) {
			 machineStatus=answersPing(POSClient);
		}
		// Only (re)configure the client when the machine does not answer a ping
		if (!machineStatus) {
		 String configFile = "KNET_API_Config.xml";
		 
		 DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		 DocumentBuilder builder = null;
				try {
					// These features stop external general and parameter entities from being
					// resolved while the config file is parsed.
					builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builderFactory.setXIncludeAware(false);
					builderFactory.setExpandEntityReferences(false);
					builder = builderFactory.newDocumentBuilder();
			 
			 LOG.info(" ------ START READING FILE ------ ");
			 Document document;
			 // The stream comes from FileUtil and is closed as soon as parsing ends, whether or
			 // not parsing succeeds.
			 try (InputStream is = FileUtil.getInternalOrExternalResourceAsStream(configFile)) {
				 document = builder.parse(is);
			 }
			 LOG.info(" ------ END READING FILE ------ ");
			 document.getDocumentElement();
			 
			 // Each value is the text of the first element with that tag. A missing tag raises a
			 // NullPointerException and a bad number raises a NumberFormatException; the outer
			 // catch handles both.
			 POSClient.setIPAddress((document.getElementsByTagName("WE_Client_IPAddress").item(0).getFirstChild().getNodeValue()));
			 POSClient.setPort(Integer.parseInt(document.getElementsByTagName("WE_Client_Port").item(0).getFirstChild().getNodeValue()));

			 POSClient.setNodeID(Integer.parseInt(document.getElementsByTagName("NodeID").item(0).getFirstChild().getNodeValue()));
			 

			 // Failures here only log and turn debug logging off, so the address, port and node
			 // already read from the file stay in place.
			 try
			 {
				 LOG.info(" ------ DebugLog Start ------ ");
				 Helper.DebugLog = Boolean.valueOf(document.getElementsByTagName("DebugMode").item(0).getFirstChild().getNodeValue());
				 LOG.info(" ------ DebugLog End ------ ");
			 
			 POSClient.setPortID(1);
			 
			 LOG.info(" ------ Init connection start ------ ");
			 POSClient.InitConnection();
			 LOG.info(" ------ Init connection End ------ ");
			 } catch (Exception e ) {
				 LOG.info(" ------ Exception e ------ "+e.getMessage());
				 Helper.DebugLog = false;
			 } 
		 } catch(Exception ex)
			{
				LOG.info(" ------ ERROR READING FILE 1------ "+ex.getMessage());
				Helper.error("Could not read Config File properly. Fix before continuing.");
				// All three values are overwritten with defaults (node 0, port 6001, loopback),
				// replacing any that were set before the failure.
				POSClient.setNodeID(0);
				POSClient.setPort(6001);
				POSClient.setIPAddress("127.0.0.1");
				
				LOG.info(" ------ ERROR READING FILE 2------ ");
			}
	
	}
	 LOG.info(" ------ AmxWinEPTS_Wrapper End ------ ");
	Helper.debug("******************************** Starting Session ********************************");

	}
	
	/**
	 * Returns the receipt held by the POS client.
	 * @return the POS client's receipt
	 */
	public Receipt getReceipt() {
		return POSClient.receipt;
	}
	
	
	/**
	 * Turns encoding and I/O errors into false after logging them, so callers treat a transport
	 * failure the same as an unanswered ping.
	 */
	private static boolean Ping()
	{

		
		try {
			return POSClient.SendAndACKPing();
		} catch (UnsupportedEncodingException ex) {
			Helper.error("Encoding Exception: " + ex.getMessage());
		} catch (IOException ex) {
			Helper.error("IOException: " + ex.getMessage());
		}

		return false;
	}
	
	/**
	 * set and send a purchase authorization to the POS client
	 * @param amount
	 * @param cashier
	 * @param receipt
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
    public static void Payment(final int amount, final String cashier, final String receipt) throws UnsupportedEncodingException, IOException
    {
        try
        {
            // A failed ping is raised as a bare SocketException. The catch below logs that the
            // service is not started and rethrows it.
            if (!Ping())
            {
                throw new SocketException();
            }

            // All three requests use message code 161, and the operation code picks the request.
            // Only Payment also sets the amount, cashier and receipt number.
            Authorization auth = new Authorization();
            auth.setMsgCode(161);
            auth.setPurchaseAmount(amount);
            auth.setOperationCode(176);
            auth.setCashierNumber(cashier);
            auth.setReceiptNumber(receipt);
            POSClient.SendAuthorization(auth);
            // Set only after SendAuthorization returns. If the send throws an IOException, lastMsg
            // keeps its previous value and the exception reaches the caller.
            POS.lastMsg = ResponseCodeIPOS.WINEPTS_READY.getResponseDesc();
        }
        catch(SocketException ex)
        {
            Helper.error("WinEPTS Client Service is not started!");
            throw ex;
        }
    }

    /**
     * set and send a void authorization to the POS client
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public static void Void() throws UnsupportedEncodingException, IOException
    {
        try
        {
            if (!Ping())
            {
                throw new SocketException();
            }

            // Void sends the message and operation codes only, with no amount or receipt fields.
            Authorization auth = new Authorization();
            auth.setMsgCode(161);
            auth.setOperationCode(178);
            POSClient.SendAuthorization(auth);
            POS.lastMsg = ResponseCodeIPOS.WINEPTS_READY.getResponseDesc();
        }
        catch(SocketException ex)
        {
            Helper.error("WinEPTS Client Service is not started!");
            throw ex;
        }
    }

    /**
     * set and send a pinpad initialization authorization to the POS client
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public static void  PinpadInit() throws  UnsupportedEncodingException, IOException
    {
        try
        {
            if (!Ping())
            {
                throw new SocketException();
            }

            // Same pattern as Void, with operation code 184.
            Authorization auth = new Authorization();
            auth.setMsgCode(161);
            auth.setOperationCode(184);
            POSClient.SendAuthorization(auth);
            POS.lastMsg = ResponseCodeIPOS.WINEPTS_READY.getResponseDesc();
        }
        catch(SocketException ex)
        {
            Helper.error("WinEPTS Client Service is not started!");
            throw ex;
        }
    }
	
	/**
	 * Changes the shared static client, so the change applies to every wrapper and every static
	 * call.
	 */
	public static void setIPAdress(final String ip) {
		POSClient.setIPAddress(ip);
	}
	
	public static void setPort(final int port) {
		POSClient.setPort(port);
	}
	
	public static void setNodeID(final int node) {
		POSClient.setNodeID(node);
	}
	
	/**
	 * Initialised when the class loads, before any constructor runs.
	 */
	static POS POSClient = new POS() ;
	
	/**
	 * Unlike Ping, this catches every exception, including a NullPointerException for a null pos,
	 * and reports it as false.
	 */
	public static boolean answersPing( POS pos ) {
		
		Boolean answered = Boolean.FALSE;
		try {
			answered = pos.SendAndACKPing();
		} catch (NullPointerException e) {
			return answered;
		} catch (IOException e) {
			return answered;
		
		}catch (Exception e) {
			return answered;
		}
		return answered;
		
	}
	

}
