#!/bin/bash
# Sets up the stand-ins for the two devices that this machine lacks, and may be run again:
# the DigiTemp stand-in at the path that solar.Temperaturen calls, and the Conrad relay card
# stand-in on a pseudo-terminal at /dev/ttyUSB0 (needs socat and java). It also prepares the
# controller's working directory /root/Solar with the stand-in bus and sensor map, where missing.
set -e
hier=$(cd "$(dirname "$0")" && pwd)
mkdir -p /home/solaruser/digitemp-3.5.0 /root/Solar
ln -sf "$hier/digitemp_DS9097U" /home/solaruser/digitemp-3.5.0/digitemp_DS9097U
cp -n "$hier/onewire.txt" "$hier/temperatureSensors.ini" /root/Solar/
if ! pgrep -f "RelaisKarte.java" >/dev/null; then
  log=/root/Solar/relaiskarte.log
  : > $log
  nohup socat PTY,link=/dev/ttyUSB0,raw,echo=0 EXEC:"java $hier/RelaisKarte.java" 2>>$log >/dev/null &
  for i in $(seq 100); do grep -q bereit $log && break; sleep 0.2; done
  grep -q bereit $log || { echo "Relaiskarte nicht gestartet:"; cat $log; exit 1; }
fi
echo "Stand-ins bereit: DigiTemp liest onewire.txt im Arbeitsverzeichnis, Relaiskarte an /dev/ttyUSB0 (log /root/Solar/relaiskarte.log)"
