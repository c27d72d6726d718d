package syteto.generator;
public class HttpCgiParamHandler {
}
