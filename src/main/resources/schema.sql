CREATE DATABASE IF NOT EXISTS development_chatapp;
USE development_chatapp;

CREATE TABLE IF NOT EXISTS users (
    userID INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS messages (
    MessageID INT AUTO_INCREMENT PRIMARY KEY,
    userID INT NOT NULL,
    username VARCHAR(100) NOT NULL,
    message TEXT NOT NULL,
    touserID INT NOT NULL,
    DateTime VARCHAR(40) NOT NULL
);

CREATE USER IF NOT EXISTS 'chatapp'@'localhost' IDENTIFIED BY 'chatapp';
GRANT ALL PRIVILEGES ON development_chatapp.* TO 'chatapp'@'localhost';
