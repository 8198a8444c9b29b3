package com.zalvalia.dgov.common.HTTP;

import com.zalvalia.dgov.example.Example;
import com.zalvalia.stubs.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the stub server of stubs/ once, in-process on a free port, points the settings at it and
 * wires the clients as a caller does, with the example's configuration.
 */
class Stubbed
{
	private static AnnotationConfigApplicationContext ctx;

	static synchronized <T> T bean(Class<T> type)
	{
		if (ctx == null)
		{
			try
			{
				String base = "http://localhost:" + StubServer.start(0).getAddress().getPort();
				System.setProperty("DEPEND_IAM_API", base + "/iam");
				System.setProperty("DEPEND_DIC_API", base + "/dic");
				System.setProperty("DEPEND_BPM_API", base + "/bpm");
				System.setProperty("PASSOS_DEPEND_COMMONSERVICE", base + "/commonservice");
			} catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			ctx = new AnnotationConfigApplicationContext(Example.Config.class);
		}
		return ctx.getBean(type);
	}
}
