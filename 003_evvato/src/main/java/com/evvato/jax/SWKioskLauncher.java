/*
 * Spring Boot entry point that scans com.evvato.jax; main starts the application through the
 * inherited launch helper, while main2 calls SpringApplication.run directly.
 */
package com.evvato.jax;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("com.evvato.jax")
public class SWKioskLauncher extends SWCommonLauncher{

	 public static void main(String[] args) throws Exception {
		 launch(SWKioskLauncher.class, args);
	 }
	 
	 public static void main2(String[] args) {
		 SpringApplication.run(SWKioskLauncher.class, args);
	 }	

		
}
