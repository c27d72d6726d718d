package syteto.generator;
public class UserAgentMap {
}
