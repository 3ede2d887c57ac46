/*
 * Sets sampleCount to 10, past BaroService's collection limit, so its next sensor event saves or
 * stops.
 */
package caldezo.barotool.barotool.services;

class BaroSampleResetRunnable implements Runnable {

    final BaroService service;

    BaroSampleResetRunnable(BaroService barometerService) {
        service = barometerService;
    }

    @Override
    public void run() {
        service.sampleCount = 10;
    }
}
