package syteto.collector;

public class CollectorHttpCall
{
}
