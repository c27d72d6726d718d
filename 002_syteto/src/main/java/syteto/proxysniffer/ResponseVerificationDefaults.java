package syteto.proxysniffer;

public class ResponseVerificationDefaults {
}
