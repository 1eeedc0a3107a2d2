package org.fenrovia.telecom.ota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SPITest {

    @Test
    void spi1SignCipherAndCounter() {
        int spi1 = SPI1.CC | SPI1.CIPHER | SPI1.CNTR_HIGHER; // 0x16
        assertEquals(0x16, spi1);
        assertEquals(SPI1.CC, SPI1.getSign(spi1));
        assertTrue(SPI1.isCC(spi1));
        assertFalse(SPI1.isRC(spi1));
        assertFalse(SPI1.isDS(spi1));
        assertTrue(SPI1.isCipher(spi1));
        assertEquals(SPI1.CNTR_HIGHER, SPI1.getCntr(spi1));

        assertTrue(SPI1.isRC(0x09));
        assertTrue(SPI1.isDS(0x03));
        assertFalse(SPI1.isCipher(0x03));
        assertEquals(SPI1.CNTR_ONE_HIGHER, SPI1.getCntr(0x19));
        assertEquals(0, SPI1.getSign(0x18));
    }

    @Test
    void spi2PorBits() {
        int spi2 = SPI2.POR | SPI2.POR_CC | SPI2.POR_CIPHER | SPI2.POR_SUBMIT; // 0x39
        assertTrue(SPI2.isPor(spi2));
        assertFalse(SPI2.isPorOnError(spi2));
        assertTrue(SPI2.isPorCC(spi2));
        assertFalse(SPI2.isPorRC(spi2));
        assertFalse(SPI2.isPorDS(spi2));
        assertTrue(SPI2.isPorCipher(spi2));
        assertTrue(SPI2.isPorSubmit(spi2));
        assertTrue(SPI2.isPorOnError(0x06));
        assertTrue(SPI2.isPorRC(0x06));
        assertTrue(SPI2.isPorDS(0x0C));
        assertFalse(SPI2.isPor(0x03));
    }

    @Test
    void capBySpi1KeepsTheWeakerCheckAndDropsCipher() {
        // SPI1 RC caps a DS PoR to RC; the PoR cipher bit goes without command ciphering
        assertEquals(0x25, SPI2.capBySpi1(0x3D, SPI1.RC));
        // SPI1 CC with ciphering keeps a CC ciphered PoR
        assertEquals(0x39, SPI2.capBySpi1(0x39, 0x16));
        // SPI1 DS keeps an RC PoR
        assertEquals(0x05, SPI2.capBySpi1(0x05, SPI1.DS));
        // no SPI1 security: no PoR check, no PoR ciphering
        assertEquals(0x21, SPI2.capBySpi1(0x39, 0));
    }
}
