package com.bralavo.pro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PackedStringCodec {
    // reads up to 8 bytes starting at offset as a little-endian long
    private static long readLongLE(byte[] data,int offset){
        long value = 0;
        int pos = Math.min(data.length,offset+8);
        while(--pos >= offset){
            value <<= 8;
            value |= ((long)data[pos])&0xff;
        }

        return value;
    }

    // block 0 is the random seed; every later block is XORed with the seeded
    // random stream, and the text ends at the first NUL character
    public static String decode(long[] blocks){
        byte[] array = new byte[(blocks.length-1)*8];
        long seed = blocks[0];
        Random rng = new Random(seed);
        for(int i=1;i<blocks.length;i++){
            long val = blocks[i];
            val ^= rng.nextLong();
            writeLongLE(val,array,(i-1)*8);
        }
        String str = null;
        try{
            str = new String(array,charsetName);
        }
        catch(UnsupportedEncodingException e){
            throw new AssertionError(e);
        }
        int idx = str.indexOf((char)0);
        if(-1!=idx){
            str = str.substring(0,idx);
        }

        return str;
    }

    private static void writeLongLE(long val,byte[] data,int offset){
        int pos = Math.min(data.length,offset+8);
        while(offset<pos){
            data[offset++] = (byte)val;
            val >>= 8;
        }
    }

    private static final String charsetName = new String(new char[]{'U','T','F','8'});

    public static long[] encode(String str){
        if(-1!=str.indexOf((char)0)){
            String msg = new PackedStringCodec(new long[]{
                2598583114197433456L,
                -2532951909540716745L,
	            1850312903926917213L,
	            -7324743161950196342L,
	            3319654553699491298L
            }).toString();

            throw new IllegalArgumentException(msg);
        }

        byte[] array = null;
        try{
            array = str.getBytes(charsetName);
        }
        catch(UnsupportedEncodingException e){
            throw new AssertionError(e);
        }
        Random rng = new Random();
        long seed = 0;
        while(0==(seed = rng.nextLong())){
            //try again.
        }

        rng = new Random(seed);
        List<Long> blocks = new ArrayList<Long>();
        blocks.add(Long.valueOf(seed));
        for(int i=0;i<array.length;i+=8){
            long l = readLongLE(array,i);
            l ^= rng.nextLong();
            blocks.add(Long.valueOf(l));
        }
        long[] primitives = new long[blocks.size()];
        for(int idxLong=0;idxLong<primitives.length;idxLong++){
            primitives[idxLong] = blocks.get(idxLong).longValue();
        }

        return primitives;
    }

    private final long[] data;

    public PackedStringCodec(long[] _data){
        data = _data.clone();
        data[0] = _data[0];
    }

    @Override
    public String toString(){
        String val = decode(data);

        return val;
    }
}
