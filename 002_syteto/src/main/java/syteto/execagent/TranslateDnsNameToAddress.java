package syteto.execagent;

public class TranslateDnsNameToAddress
{
}
