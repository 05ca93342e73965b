#!/usr/bin/env bash
# Starts Matchbox with the device stand-in (stubs/MatchboxDevice.java) attached as COM1:
# socat links a pseudo-terminal as COM1 in this folder and runs the stand-in on its other end.
# Arguments go to the stand-in (default: passwords 1111 2222 3333 for login levels 1, 2, 3).
cd "$(dirname "$0")" || exit 1
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
socat pty,raw,echo=0,link=COM1 EXEC:"java stubs/MatchboxDevice.java ${*:-1111 2222 3333}" &
device=$!
trap 'kill $device 2>/dev/null' EXIT
while [ ! -e COM1 ]; do sleep 0.1; done
java -cp "target/classes:$(cat target/classpath.txt)" Matchbox
