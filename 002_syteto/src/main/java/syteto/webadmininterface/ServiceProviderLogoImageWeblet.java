package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The logo (GIF) of the service provider of an exec agent that runs under a service provider
 * ticket, fetched from the exec agent of the connect data item connectDataItemId.
 */
public class ServiceProviderLogoImageWeblet implements HttpdWebletInterface
{

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(request.getParameterAsLong("connectDataItemId"));
		byte[] logo = new ExecAgentNetCmd(execAgentConnectDataItem).getServiceProviderLogo();

		response.setContentType("IMAGE/GIF");
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
		response.setContent((logo == null) ? new byte[0] : logo);
	}

}
