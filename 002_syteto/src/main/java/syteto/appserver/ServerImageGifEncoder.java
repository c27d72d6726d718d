package syteto.appserver;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Writes the image of an ImageProducer (ServerImage uses a MemoryImageSource) to a stream as a
 * GIF89a file. Pixels with an alpha below 128 become the transparent color. An image with more
 * than 256 colors is reduced by dropping low bits of red, green and blue until it fits.
 **/
public class ServerImageGifEncoder implements ImageConsumer {

  private ImageProducer producer;

  private OutputStream out;

  private int width;

  private int height;

  /** the ARGB pixels as delivered by the producer */
  private int[] pixels;

  private boolean complete;


  public ServerImageGifEncoder( ImageProducer imageProducer, OutputStream outputStream ) {
    producer = imageProducer;
    out = outputStream;
  }


  /** Read the pixels from the producer and write the GIF file. */
  public void encode() throws IOException {
    producer.startProduction( this );
    // A MemoryImageSource delivers all pixels inside startProduction.
    if( !complete || pixels == null ) throw new IOException( "image producer did not deliver the image" );

    // transparent pixels all become one color, and the rest are opaque
    boolean hasTransparent = false;
    int[] rgb = new int[pixels.length];
    for( int ii=0; ii<pixels.length; ii++ ) {
      if( ( pixels[ii] >>> 24 ) < 128 ) {
        hasTransparent = true;
        rgb[ii] = -1;
      } else {
        rgb[ii] = pixels[ii] & 0xffffff;
      }
    }

    // build the palette, dropping more low bits until the colors fit
    int maxColors = hasTransparent ? 255 : 256;
    int mask = 0xffffff;
    Hashtable colorIndexes;
    while( true ) {
      colorIndexes = new Hashtable();
      int offset = hasTransparent ? 1 : 0;
      for( int ii=0; ii<rgb.length && colorIndexes.size()<=maxColors; ii++ ) {
        if( rgb[ii] == -1 ) continue;
        Integer color = Integer.valueOf( rgb[ii] & mask );
        if( !colorIndexes.containsKey( color ) ) colorIndexes.put( color, Integer.valueOf( colorIndexes.size() + offset ) );
      }
      if( colorIndexes.size() <= maxColors ) break;
      // 0xffffff -> 0xfefefe -> 0xfcfcfc ...
      mask = ( mask << 1 ) & 0xfefefe & mask;
    }
    int colorCount = colorIndexes.size() + ( hasTransparent ? 1 : 0 );
    int bitsPerPixel = 1;
    while( ( 1 << bitsPerPixel ) < colorCount ) bitsPerPixel++;
    int[] palette = new int[1 << bitsPerPixel];
    java.util.Enumeration colors = colorIndexes.keys();
    while( colors.hasMoreElements() ) {
      Integer color = (Integer) colors.nextElement();
      palette[( (Integer) colorIndexes.get( color ) ).intValue()] = color.intValue();
    }
    byte[] indexes = new byte[rgb.length];
    for( int ii=0; ii<rgb.length; ii++ ) {
      if( rgb[ii] == -1 ) indexes[ii] = 0;
      else indexes[ii] = (byte) ( (Integer) colorIndexes.get( Integer.valueOf( rgb[ii] & mask ) ) ).intValue();
    }

    // header and logical screen descriptor with the global color table
    writeString( "GIF89a" );
    writeShort( width );
    writeShort( height );
    out.write( 0x80 | ( ( bitsPerPixel - 1 ) << 4 ) | ( bitsPerPixel - 1 ) );
    out.write( 0 );  // background color index
    out.write( 0 );  // no aspect ratio
    for( int ii=0; ii<palette.length; ii++ ) {
      out.write( palette[ii] >> 16 & 0xff );
      out.write( palette[ii] >> 8 & 0xff );
      out.write( palette[ii] & 0xff );
    }
    // graphic control extension naming color index 0 as transparent
    if( hasTransparent ) {
      out.write( 0x21 );
      out.write( 0xf9 );
      out.write( 4 );
      out.write( 1 );
      writeShort( 0 );
      out.write( 0 );
      out.write( 0 );
    }
    // image descriptor, no local color table, not interlaced
    out.write( 0x2c );
    writeShort( 0 );
    writeShort( 0 );
    writeShort( width );
    writeShort( height );
    out.write( 0 );
    // LZW compressed pixels, then the trailer
    int minCodeSize = Math.max( 2, bitsPerPixel );
    out.write( minCodeSize );
    writeLzw( indexes, minCodeSize );
    out.write( 0x3b );
    out.flush();
  }


  /**
   * The GIF variant of LZW: variable code width from minCodeSize + 1 up to 12 bits, a clear code
   * first and whenever the table is full, and the end code last. The codes are packed from the
   * least significant bit and written in sub-blocks of up to 255 bytes.
   **/
  private void writeLzw( byte[] indexes, int minCodeSize ) throws IOException {
    int clearCode = 1 << minCodeSize;
    int endCode = clearCode + 1;
    // string table: key (prefix code << 8 | next index) -> code
    Hashtable table = new Hashtable();
    int nextCode = endCode + 1;
    int codeSize = minCodeSize + 1;
    BitPacker packer = new BitPacker();
    packer.write( clearCode, codeSize );
    if( indexes.length == 0 ) {
      packer.write( endCode, codeSize );
      packer.finish();
      return;
    }
    int prefix = indexes[0] & 0xff;
    for( int ii=1; ii<indexes.length; ii++ ) {
      int next = indexes[ii] & 0xff;
      Integer key = Integer.valueOf( prefix << 8 | next );
      Integer code = (Integer) table.get( key );
      if( code != null ) {
        prefix = code.intValue();
        continue;
      }
      packer.write( prefix, codeSize );
      if( nextCode < 4096 ) {
        table.put( key, Integer.valueOf( nextCode ) );
        // the decoder widens its codes once it has assigned the code that needs the wider size
        if( nextCode == ( 1 << codeSize ) ) codeSize++;
        nextCode++;
      } else {
        packer.write( clearCode, codeSize );
        table.clear();
        nextCode = endCode + 1;
        codeSize = minCodeSize + 1;
      }
      prefix = next;
    }
    packer.write( prefix, codeSize );
    // the decoder adds one more entry on reading the last code, and may widen for the end code
    if( nextCode == ( 1 << codeSize ) && nextCode < 4096 ) codeSize++;
    packer.write( endCode, codeSize );
    packer.finish();
  }


  /** Packs codes into bytes and the bytes into data sub-blocks. */
  private class BitPacker {

    private int bitBuffer;

    private int bitCount;

    private byte[] block = new byte[255];

    private int blockLength;


    void write( int code, int size ) throws IOException {
      bitBuffer |= code << bitCount;
      bitCount += size;
      while( bitCount >= 8 ) {
        writeByte( bitBuffer & 0xff );
        bitBuffer >>>= 8;
        bitCount -= 8;
      }
    }


    void finish() throws IOException {
      if( bitCount > 0 ) writeByte( bitBuffer & 0xff );
      if( blockLength > 0 ) flushBlock();
      out.write( 0 );  // block terminator
    }


    private void writeByte( int value ) throws IOException {
      block[blockLength++] = (byte) value;
      if( blockLength == 255 ) flushBlock();
    }


    private void flushBlock() throws IOException {
      out.write( blockLength );
      out.write( block, 0, blockLength );
      blockLength = 0;
    }
  }


  private void writeShort( int value ) throws IOException {
    out.write( value & 0xff );
    out.write( value >> 8 & 0xff );
  }


  private void writeString( String text ) throws IOException {
    for( int ii=0; ii<text.length(); ii++ ) out.write( text.charAt( ii ) );
  }


  // ImageConsumer: collects the pixels as ARGB

  public void setDimensions( int imageWidth, int imageHeight ) {
    width = imageWidth;
    height = imageHeight;
    pixels = new int[width * height];
  }


  public void setProperties( Hashtable props ) {
  }


  public void setColorModel( ColorModel model ) {
  }


  public void setHints( int hintflags ) {
  }


  public void setPixels( int x, int y, int w, int h, ColorModel model, byte[] pixelBytes, int off, int scansize ) {
    for( int row=0; row<h; row++ ) {
      for( int col=0; col<w; col++ ) {
        pixels[( y + row ) * width + x + col] = model.getRGB( pixelBytes[off + row * scansize + col] & 0xff );
      }
    }
  }


  public void setPixels( int x, int y, int w, int h, ColorModel model, int[] pixelInts, int off, int scansize ) {
    for( int row=0; row<h; row++ ) {
      for( int col=0; col<w; col++ ) {
        pixels[( y + row ) * width + x + col] = model.getRGB( pixelInts[off + row * scansize + col] );
      }
    }
  }


  public void imageComplete( int status ) {
    complete = ( status != IMAGEERROR && status != IMAGEABORTED );
    producer.removeConsumer( this );
  }
}
