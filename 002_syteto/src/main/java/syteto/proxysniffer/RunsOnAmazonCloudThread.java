package syteto.proxysniffer;

public class RunsOnAmazonCloudThread {
}
