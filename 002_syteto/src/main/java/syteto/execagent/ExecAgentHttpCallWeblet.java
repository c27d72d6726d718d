package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The server side of ExecAgentHttpCall: an exec agent started with -http or -https answers each
 * command posted to /syteto/execagent/ExecAgentHttpCallWeblet like a plain protocol connection.
 * The request body holds what the client wrote after the authorization (which
 * ExecAgentHttpAccessFilter checks in http), the response body what the command wrote back.
 */
public class ExecAgentHttpCallWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		byte[] body = request.getContent();
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(body == null ? new byte[0] : body));
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(answer);
		new ExecAgentClientThread().execute(input, output, request.getRemoteAddress());
		output.flush();
		response.setContentType("application/octet-stream");
		response.setContent(answer.toByteArray());
	}
}
