package com.evvato.jax.ipos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evvato.jax.SWKioskLauncher;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/** KService start-up (job 6) and the A35 endpoints (jobs 22, 23) against the A35 stand-in on the setting's COM port. */
@SpringBootTest(classes = SWKioskLauncher.class, properties = { "spring.datasource.url=jdbc:sqlite:target/test.db",
		"ipos.kservice.tcp-port=5639" })
@AutoConfigureMockMvc
class KServiceA35Test {

	@Autowired
	MockMvc mvc;

	private org.springframework.test.web.servlet.ResultActions a35(String path, String body) throws Exception {
		return mvc.perform(post("/ibs/ipos/A35/" + path).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	void terminalAnswersEachRequestThroughKService() throws Exception {
		a35("initialize", "").andExpect(content().string("CONNECTED"));
		a35("kservice/connectivity", "").andExpect(jsonPath("$.connected").value(true));
		a35("payment", "{\"transactionId\":\"T1\",\"transactionAmount\":\"1500\"}")
				.andExpect(jsonPath("$.responseType").value("PaymentResponse"))
				.andExpect(jsonPath("$.trackId").value("T1"))
				.andExpect(jsonPath("$.fullResponse.amount").value("1500"))
				.andExpect(jsonPath("$.fullResponse.authCode").value(org.hamcrest.Matchers.matchesPattern("\\d{6}")));
		a35("last-transaction", "{\"transactionId\":\"L1\"}").andExpect(jsonPath("$.fullResponse.amount").value("1500"));
		a35("cancel", "{\"transactionId\":\"T1\"}").andExpect(jsonPath("$.fullResponse.transRspMsg").value("VOID APPROVED"));
		a35("payment", "{\"transactionId\":\"T2\",\"transactionAmount\":\"99000000\"}")
				.andExpect(jsonPath("$.fullResponse.transRspMsg").value("DECLINED - INSUFFICIENT FUNDS"));
		mvc.perform(post("/ibs/ipos/payment").contentType(MediaType.APPLICATION_JSON)
				.content("{\"transactionId\":\"T3\",\"transactionAmount\":\"2500\"}"))
				.andExpect(jsonPath("$.iposStatus").value(true)).andExpect(jsonPath("$.actionCode").value("APPROVE"));
		a35("settlement", "{\"transactionId\":\"S1\"}").andExpect(jsonPath("$.fullResponse.amount").value("2500"));
		a35("clear-key", "{\"transactionId\":\"K1\"}").andExpect(jsonPath("$.iposStatus").value(true));
		mvc.perform(post("/ibs/ipos/close").contentType(MediaType.APPLICATION_JSON).content("{\"terminalId\":\"1\"}"))
				.andExpect(jsonPath("$.iposStatus").value(true));
		mvc.perform(post("/ibs/ipos/initialize").contentType(MediaType.APPLICATION_JSON).content("{\"terminalId\":\"1\"}"))
				.andExpect(jsonPath("$.iposStatus").value(true)).andExpect(jsonPath("$.description").value("CONNECTED"));
	}

	@Test
	void initRequestOnTheListenerIsTakenAndClosed() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 5639)) {
			socket.getOutputStream().write("{\"requestType\":\"Init\"}\n".getBytes(StandardCharsets.UTF_8));
			assertEquals(-1, socket.getInputStream().read());
		}
	}
}
