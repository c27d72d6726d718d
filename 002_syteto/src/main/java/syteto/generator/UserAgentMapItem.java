package syteto.generator;
public class UserAgentMapItem {
}
